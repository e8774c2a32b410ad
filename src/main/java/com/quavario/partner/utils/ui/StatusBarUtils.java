package com.quavario.partner.utils.ui;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtils {

    /**
     * is Meizu brand in current System
     *
     * @return true : is Meizu or false : not
     */
    private static boolean isMeizu() {
        return Build.BRAND.equalsIgnoreCase("meizu");
    }

    /**
     * setting status bar mode, because MIUI or Meizu has its own methods,
     * so we judge which system is in current then set status bar mode by different ways
     *
     * @param isSetMode true status bar text is black  false status bar text is white
     */
    public static boolean setStatusBarDarkMode(Window window, boolean isSetMode) {
        // Only MIUI and Meizu are handled, and MIUI is checked first. Other devices, or a null
        // window, return false and nothing is changed.
        boolean setStatusBarMode = false;
        if (window != null) {
            if (MiuiUtils.isMiui()) {
                setStatusBarMode = setMiuiStatusBarDark(window, isSetMode);
            } else if (isMeizu()) {
                setStatusBarMode = setMeizuStatusBarDark(window, isSetMode);
            }
        }
        return setStatusBarMode;
    }

    /**
     * @param isSetMode true status bar text is black
     *                  false status bar text is white
     */
    public static boolean setMeizuStatusBarDark(Window window, boolean isSetMode) {
        boolean isMeizuStatusBar = true;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                // These names are vendor fields on LayoutParams. On other builds the lookup
                // throws, and the method returns false.
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // This is a static field, so getInt takes null as the receiver. Only this bit is
                // set or cleared; the other meizuFlags bits are kept.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (isSetMode) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }

                meizuFlags.setInt(lp, value);
                // The edited params take effect only once they are written back to the window.
                window.setAttributes(lp);
                isMeizuStatusBar = true;
            } catch (Exception e) {
                isMeizuStatusBar = false;
            }
        } else {
            isMeizuStatusBar = false;
        }
        return isMeizuStatusBar;
    }

    /**
     * @param isSetMode true status bar text is black
     *                  false satus bar text is white
     */
    public static boolean setMiuiStatusBarDark(Window window, boolean isSetMode) {
        boolean isMiui = true;
        if (window != null) {
            Class<? extends Window> clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                // This class exists only on MIUI builds. Elsewhere forName throws, and the method
                // returns false.
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                // Both calls pass the flag as the second argument. The first argument is the flag
                // to turn dark mode on, or 0 to turn it off.
                Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (isSetMode) {
                    setExtraFlags.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    setExtraFlags.invoke(window, 0, darkModeFlag);
                }
                isMiui = true;
            } catch (Exception e) {
                isMiui = false;
            }
        } else {
            isMiui = false;
        }
        return isMiui;
    }
}

/*
 * Reports whether the device runs MIUI by reading build.prop through BuildPropReader and checking
 * whether any of three MIUI-specific keys is present.
 */
package com.quavario.partner.utils.ui;

import java.io.IOException;

public final class MiuiUtils {

    /**
     * @return true: is miui or false: not
     */
    public static boolean isMiui() {
        boolean isMiui = false;
        try {
            BuildPropReader buildPropReader = BuildPropReader.getInstance();
            isMiui = buildPropReader.getProperty("ro.miui.ui.version.code", null) != null
                    || buildPropReader.getProperty("ro.miui.ui.version.name", null) != null
                    || buildPropReader.getProperty("ro.miui.internal.storage", null) != null;
        } catch (IOException e) {
            // If build.prop is missing or cannot be read, the result is not MIUI; nothing is
            // thrown.
            isMiui = false;
        }
        return isMiui;
    }
}

package com.quavario.partner.utils.common;

import android.content.Context;
import android.widget.Toast;

import com.quavario.partner.app.MyApplication;

/**
 * Toasts; the forms without a context use the application's.
 */
public class ToastUtil {

    public static void showShort(String text) {
        show(MyApplication.getContext(), text, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showLong(String text) {
        show(MyApplication.getContext(), text, Toast.LENGTH_LONG);
    }

    public static void showLong(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    private static void show(Context context, String text, int duration) {
        Toast.makeText(context.getApplicationContext(), text, duration).show();
    }
}

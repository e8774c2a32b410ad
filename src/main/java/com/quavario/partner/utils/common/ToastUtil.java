/*
 * Thin front for UiUtils.showToast with a fixed short or long duration, so callers never pass the
 * duration themselves.
 */
package com.quavario.partner.utils.common;

import android.content.Context;
import android.widget.Toast;

import com.quavario.partner.app.MyApplication;
import com.quavario.partner.utils.ui.UiUtils;

/**
 * Toasts; the forms without a context use the application's.
 */
public class ToastUtil {

    public static void showShort(String text) {
        UiUtils.showToast(MyApplication.getContext(), text, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, String text) {
        UiUtils.showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showLong(String text) {
        UiUtils.showToast(MyApplication.getContext(), text, Toast.LENGTH_LONG);
    }

    public static void showLong(Context context, String text) {
        UiUtils.showToast(context, text, Toast.LENGTH_LONG);
    }
}

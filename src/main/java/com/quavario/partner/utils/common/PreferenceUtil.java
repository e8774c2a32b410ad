/*
 * Static string get and put on the preference_util SharedPreferences file, looked up from the
 * given context on every call. Writes use apply.
 */
package com.quavario.partner.utils.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String flags such as "versionNew", in SharedPreferences "preference_util".
 */
public class PreferenceUtil {

    private static final String FILE_NAME = "preference_util";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putValue(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getValue(Context context, String key, String defValue) {
        // defValue comes back when the key was never written.
        return prefs(context).getString(key, defValue);
    }
}

/*
 * Writes int UI state into the sp_status SharedPreferences file, which each instance fetches once
 * from the given context when it is built.
 */
package com.quavario.partner.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * UI state kept between starts (SharedPreferences "sp_status"), e.g. the selected tab.
 */
public class SpStatusStore {

    private static final String FILE_NAME = "sp_status";

    private final SharedPreferences prefs;

    public SpStatusStore(Context context) {
        prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}

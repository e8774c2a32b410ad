/*
 * Single access point to the partner_prefs SharedPreferences file. The file is reached through the
 * application context on each call, so it can be used anywhere once MyApplication has its context.
 */
package com.quavario.partner.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavario.partner.app.MyApplication;

/**
 * The app's settings store (SharedPreferences "partner_prefs").
 */
public class PartnerPrefs {

    private static final String FILE_NAME = "partner_prefs";

    private static PartnerPrefs instance;

    private PartnerPrefs() {
    }

    public static synchronized PartnerPrefs getInstance() {
        if (instance == null) {
            instance = new PartnerPrefs();
        }
        return instance;
    }

    /**
     * Looked up anew on every call rather than cached, so the singleton holds no context of its
     * own.
     */
    private SharedPreferences prefs() {
        return MyApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply() writes to disk in the background; a getString right after already sees the new
        // value.
        prefs().edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }
}

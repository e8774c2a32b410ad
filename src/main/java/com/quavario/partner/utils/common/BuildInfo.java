/*
 * Static readers of the application's manifest meta-data bundle. Each call fetches the bundle
 * again from the package manager and falls back to the caller's default when the bundle or the key
 * is missing.
 */
package com.quavario.partner.utils.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.quavario.partner.app.MyApplication;

/**
 * Build details from the manifest's application meta-data.
 */
public class BuildInfo {

    public static final String KEY_BUILD_CODE = "BUILD_CODE";
    public static final String KEY_DEBUG = "BUILD_DEBUG";

    public static int getInt(String key, int defValue) {
        Bundle data = metaData();
        return data == null ? defValue : data.getInt(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        Bundle data = metaData();
        return data == null ? defValue : data.getBoolean(key, defValue);
    }

    /**
     * Package-private so ChannelUtils can read raw values. Returns null when the package lookup
     * fails, and also yields null when the app declares no meta-data.
     */
    static Bundle metaData() {
        Context context = MyApplication.getContext();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

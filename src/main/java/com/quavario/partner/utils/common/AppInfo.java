/*
 * Lazily built singleton that reads versionName and versionCode of the running package once,
 * through the application context, and keeps them for the life of the process.
 */
package com.quavario.partner.utils.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.quavario.partner.app.MyApplication;

/**
 * The installed app's version, read once from the package manager.
 */
public class AppInfo {

    private static AppInfo instance;

    public String versionName;
    public int versionCode;

    private AppInfo(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // On lookup failure versionName is blank and versionCode keeps its default of 0.
            versionName = "";
        }
    }

    public static synchronized AppInfo getInstance() {
        if (instance == null) {
            instance = new AppInfo(MyApplication.getContext());
        }
        return instance;
    }
}

/*
 * Lazily built singleton holding the OS label, the device model and the app version copied from
 * AppInfo when it is built. The fields are final, so they keep those first values.
 */
package com.quavario.partner.utils.common;

import android.os.Build;

/**
 * The device and app details sent with operation-position requests.
 */
public class DeviceInfo {

    private static DeviceInfo instance;

    public final String os = "Android";
    public final String model = Build.MODEL;
    public final String versionName;
    public final int versionCode;

    private DeviceInfo() {
        AppInfo appInfo = AppInfo.getInstance();
        versionName = appInfo.versionName;
        versionCode = appInfo.versionCode;
    }

    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }
}

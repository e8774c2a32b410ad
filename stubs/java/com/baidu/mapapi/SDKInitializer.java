/*
 * Stand-in for the Baidu map SDK's SDKInitializer. The real one loads native code and checks the
 * API key; here the searches need nothing set up. The context is kept so that the search stand-ins
 * can tell whether the device has a network, which Baidu's server needs.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SDKInitializer {

    private static Context context;

    public static void initialize(Context appContext) {
        context = appContext;
    }

    /** Stand-in only: whether the device has a connected network (taken as yes before initialize). */
    public static boolean isNetworkConnected() {
        if (context == null) {
            return true;
        }
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

/*
 * Stand-in for the Baidu map SDK's SDKInitializer. The real one loads native code and checks the
 * API key; here the searches need nothing, so it only keeps the application context.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context context;

    public static void initialize(Context appContext) {
        context = appContext;
    }
}

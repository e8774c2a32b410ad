/*
 * Stand-in for the Baidu map SDK's SDKInitializer. The real one loads native code and checks the
 * API key; here the searches need nothing, so there is nothing to set up.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context appContext) {
    }
}

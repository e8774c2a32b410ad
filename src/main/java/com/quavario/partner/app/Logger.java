package com.quavario.partner.app;

import android.util.Log;

/**
 * 打印logger类
 *
 */
public class Logger {

    /**
     * 打印Info
     * @param tag
     * @param info
     */
    public static void logInfo(String tag, String info){
        // All three methods log only while MyApplication.LOG_ENABLED is true.
        if(MyApplication.LOG_ENABLED){
            Log.i(tag, info);
        }
    }
    /**
     * 打印错误信息
     *
     * @param tag
     * @param err
     */
    public static void logError(String tag, String err){
        if (MyApplication.LOG_ENABLED)
            Log.e(tag, err);
    }

    /**
     * 打印Debug信息
     *
     * @param tag
     * @param debug
     */
    public static void logDebug(String tag, String debug){
        if (MyApplication.LOG_ENABLED)
            Log.d(tag, debug);
    }
}

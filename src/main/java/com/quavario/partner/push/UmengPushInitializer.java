/*
 * Static start-up helpers for the Umeng push and analytics agents. Each takes a debug flag, passes
 * it straight to that agent's debug mode and logs that it ran.
 */
package com.quavario.partner.push;

import android.content.Context;

import com.quavario.partner.app.Logger;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 友盟推送与统计的初始化。
 */
public class UmengPushInitializer {

    private static final String TAG = "UmengPushInitializer";

    public static void initPush(Context context, boolean debug) {
        PushAgent pushAgent = PushAgent.getInstance(context);
        pushAgent.setDebugMode(debug);
        // Runs after setDebugMode on the same agent instance obtained for this context.
        pushAgent.onAppStart();
        Logger.logDebug(TAG, "push started");
    }

    /**
     * The push stand-in delivers no messages, so there are no message handlers to set.
     */
    public static void setupHandlers(Context context) {
    }

    public static void initAnalytics(Context context, boolean debug) {
        MobclickAgent.setDebugMode(debug);
        Logger.logDebug(TAG, "analytics started");
    }
}

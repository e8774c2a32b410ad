// Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent (not served by any
// registry). Written from the app's calls alone: events and page sessions are logged on the
// device (in debug mode) and sent nowhere.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * The context is ignored and, outside debug mode, nothing is kept, while the Umeng SDK records
     * events whatever its debug setting.
     */
    public static void onEvent(Context context, String eventId) {
        if (debugMode) {
            Log.d(TAG, "event " + eventId);
        }
    }

    public static void onEvent(Context context, String eventId, Map<String, String> values) {
        if (debugMode) {
            Log.d(TAG, "event " + eventId + " " + values);
        }
    }

    public static void onResume(Context context) {
        if (debugMode) {
            Log.d(TAG, "resume " + context.getClass().getName());
        }
    }

    public static void onPause(Context context) {
        if (debugMode) {
            Log.d(TAG, "pause " + context.getClass().getName());
        }
    }
}

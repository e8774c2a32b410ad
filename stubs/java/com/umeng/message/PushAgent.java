// Stand-in for the Umeng push SDK's com.umeng.message.PushAgent (not served by any registry).
// Written from the app's calls alone. No network: the device token is an id made once per
// install and kept in the app's preferences.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class PushAgent {
    private static final String TAG = "PushAgent";
    private static PushAgent instance;

    private Context context;
    private boolean debugMode;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        // The latest context is kept, so a new Application (as each test run has) is used.
        instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return instance;
    }

    public void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public void onAppStart() {
        if (debugMode) {
            Log.d(TAG, "app start");
        }
    }

    /**
     * Never empty, because an id is made on the first call, while the Umeng SDK gives an empty
     * string until registration with its servers has finished.
     */
    public String getRegistrationId() {
        SharedPreferences prefs = context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
        String id = prefs.getString("device_token", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_token", id).apply();
        }
        return id;
    }
}

package com.quavario.partner.push;

import android.content.Context;

import com.quavario.partner.app.Logger;
import com.quavario.partner.http.bean.user.UserInfoCenter;
import com.quavario.partner.utils.ui.UiUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 友盟推送与统计的初始化。
 */
public class UmengPushInitializer {

    private static final String TAG = "UmengPushInitializer";

    /**
     * Android's device type in token reports.
     */
    private static final int DEVICE_TYPE_ANDROID = 6;

    public static void initPush(Context context, boolean debug) {
        PushAgent pushAgent = PushAgent.getInstance(context);
        pushAgent.setDebugMode(debug);
        pushAgent.onAppStart();
        Logger.logDebug(TAG, "push started");
    }

    /**
     * Reports this device's push token for a signed-in user, as a login does.
     */
    public static void setupHandlers(Context context) {
        if (UiUtils.isLoggedIn(UserInfoCenter.getInstance().getUserInfo())) {
            String token = PushAgent.getInstance(context).getRegistrationId();
            PushTokenReporter.getInstance().reportDeviceToken(DEVICE_TYPE_ANDROID, token);
        }
    }

    public static void initAnalytics(Context context, boolean debug) {
        MobclickAgent.setDebugMode(debug);
        Logger.logDebug(TAG, "analytics started");
    }
}

/*
 * Eagerly built singleton whose reportDeviceToken logs the token, its device type and the current
 * user's id.
 */
package com.quavario.partner.push;

import com.quavario.partner.app.Logger;
import com.quavario.partner.http.bean.user.UserInfoCenter;

/**
 * Ties the push device token to the signed-in user. Push is a stand-in here, with no server to
 * tell, so the report is logged.
 */
public class PushTokenReporter {

    private static final String TAG = "PushTokenReporter";

    private static final PushTokenReporter instance = new PushTokenReporter();

    public static PushTokenReporter getInstance() {
        return instance;
    }

    public void reportDeviceToken(int deviceType, String token) {
        // The user is read at call time, and getUserInfo() must not return null here because its
        // result is used without a check.
        Logger.logDebug(TAG, "device token " + token + " (type " + deviceType + ") for user "
                + UserInfoCenter.getInstance().getUserInfo().getUserId());
    }
}

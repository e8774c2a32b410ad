package com.quavario.partner.push;

import android.text.TextUtils;

import com.quavario.partner.app.Logger;
import com.quavario.partner.http.bean.user.UserInfo;
import com.quavario.partner.http.bean.user.UserInfoCenter;
import com.quavario.partner.prefs.PartnerPrefs;

/**
 * Ties the push device token to the signed-in user. Push is a stand-in here, so the report is
 * kept on the device (PartnerPrefs "push_token_report": user id, device type and token).
 */
public class PushTokenReporter {

    private static final String TAG = "PushTokenReporter";
    private static final String KEY_REPORT = "push_token_report";

    private static PushTokenReporter instance;

    private PushTokenReporter() {
    }

    public static synchronized PushTokenReporter getInstance() {
        if (instance == null) {
            instance = new PushTokenReporter();
        }
        return instance;
    }

    /**
     * Nothing is reported without a token or a signed-in user, or when the same report was made.
     */
    public void reportDeviceToken(int deviceType, String token) {
        UserInfo userInfo = UserInfoCenter.getInstance().getUserInfo();
        if (TextUtils.isEmpty(token) || userInfo == null || TextUtils.isEmpty(userInfo.getUserId())) {
            return;
        }
        String report = userInfo.getUserId() + "|" + deviceType + "|" + token;
        if (report.equals(PartnerPrefs.getInstance().getString(KEY_REPORT, ""))) {
            return;
        }
        PartnerPrefs.getInstance().putString(KEY_REPORT, report);
        Logger.logDebug(TAG, "device token reported: " + report);
    }
}

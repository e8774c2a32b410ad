/*
 * Wraps one ShareSDK platform sign-in: authorize registers this object as the platform's listener
 * and asks for the user. The platform's callback then reads the account from its PlatformDb.
 * Outside bind mode the account is also stored in UserInfoCenter; either way the host's
 * AuthCallback gets the result under the platform code.
 */
package com.quavario.partner.activity.login.threelogin;

import android.content.Context;

import com.quavario.partner.app.Logger;
import com.quavario.partner.http.bean.user.UserInfoCenter;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

/**
 * QQ 和新浪微博登录(ShareSDK)
 */
public class ThirdPartyLogin implements PlatformActionListener {

    /**
     * Result of a third-party authorization. platform: 1 TV account, 2 qq, 3 wechat, 4 weibo.
     */
    public interface AuthCallback {
        void onAuthSuccess(int platform, String openId, String nickName, String avatar);

        void onAuthFailure(int platform);
    }

    private String platformName;
    private AuthCallback callback;
    /**
     * Set by authorize and read when the callback arrives, so each authorize call decides how its
     * own result is handled.
     */
    private boolean bindMode;

    /**
     * The context must implement AuthCallback. platformName is a ShareSDK platform name, "QQ" or
     * "SinaWeibo".
     */
    public ThirdPartyLogin(Context context, String platformName) {
        this.platformName = platformName;
        // The cast throws ClassCastException at construction if the context does not implement
        // AuthCallback.
        this.callback = (AuthCallback) context;
    }

    /**
     * In bind mode the account only goes to the callback; otherwise it is also stored in
     * UserInfoCenter, as the login that follows expects.
     */
    public void authorize(boolean bindMode) {
        this.bindMode = bindMode;
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.setPlatformActionListener(this);
        platform.showUser(null);
    }

    private int platformCode() {
        // Any name other than "QQ" is reported as 4.
        return "QQ".equals(platformName) ? 2 : 4;
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
        PlatformDb db = platform.getDb();
        if (!bindMode) {
            UserInfoCenter.setUserInfo(db.getUserId(), db.getUserName(), db.getUserIcon(), platformCode(), db.getToken());
        }
        callback.onAuthSuccess(platformCode(), db.getUserId(), db.getUserName(), db.getUserIcon());
    }

    @Override
    public void onError(Platform platform, int action, Throwable error) {
        Logger.logDebug("ThirdPartyLogin", "authorize onError: " + error);
        // The error is only logged; the callback receives just the platform code.
        callback.onAuthFailure(platformCode());
    }
}

/*
 * Receives the sign-in callback, passes a non-empty code to WeChatLoginHelper and closes at once.
 */
package com.quavario.partner.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.quavario.partner.activity.login.threelogin.WeChatLoginHelper;

/**
 * 微信登录回调: the WeChat client answers a sign-in request here with an auth code (extra
 * "code"), which WeChatLoginHelper exchanges for the token and user info.
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = getIntent().getStringExtra("code");
        if (!TextUtils.isEmpty(code)) {
            WeChatLoginHelper.requestAccessToken(code);
        }
        // Finishes whether or not a code arrived, so this screen shows nothing of its own.
        finish();
    }
}

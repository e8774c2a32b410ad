/*
 * Supplies the SMS sign-in submit: it posts mobile and captcha. On success it writes the returned
 * token and user id into the shared UserInfoCenter session, then returns RESULT_OK.
 */
package com.quavario.partner.activity.login;

import android.os.Bundle;

import com.quavario.partner.R;
import com.quavario.partner.http.bean.user.UserInfo;
import com.quavario.partner.http.bean.user.UserInfoCenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信验证码登录: mobile and SMS captcha. On success the session is set and RESULT_OK returned,
 * so that LoginActivity fetches the profile.
 */
public class SmsLoginActivity extends CaptchaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come right after super.onCreate, because CaptchaActivity's fields stay null until
        // setContent runs.
        setContent(R.layout.activity_sms_login, 2, R.id.btn_login);
        setTitle(R.string.account_sms_login);
    }

    @Override
    protected void submit(String mobile, String captcha) {
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("captcha", captcha);
        new AccountRequest(this) {
            @Override
            protected void onSuccess(JSONObject answer) throws JSONException {
                UserInfo userInfo = new UserInfo();
                // getString throws JSONException when access_token or user_id is absent; the
                // session is written only after both are read, so it is left untouched in that
                // case.
                userInfo.setAccessToken(answer.getString("access_token"));
                userInfo.setUserId(answer.getString("user_id"));
                userInfo.setThird_account(0);
                UserInfoCenter center = UserInfoCenter.getInstance();
                center.setUserInfo(userInfo);
                center.setmAccessToken(userInfo.getAccessToken());
                // optString gives an empty string for missing hx fields, so they never block
                // sign-in.
                center.hx_account = answer.optString("hx_account");
                center.hx_passwd = answer.optString("hx_passwd");
                setResult(RESULT_OK);
                finish();
            }
        }.post("https://passport.service.example/v1/account/login/captcha", "passport.service.example",
                R.string.str_login_Landing, map);
    }
}

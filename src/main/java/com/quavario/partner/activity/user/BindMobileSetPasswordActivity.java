/*
 * Reuses the password screen of the reset flow but overrides the request it sends. The mobile and
 * captcha come from the launching intent, and the password comes from the psw field. Only after
 * the account service accepts is the session user changed and saved; then the screen returns
 * RESULT_OK.
 */
package com.quavario.partner.activity.user;

import android.widget.EditText;

import com.quavario.partner.R;
import com.quavario.partner.activity.login.AccountRequest;
import com.quavario.partner.activity.login.ForgetPasswordSetPasswordActivity;
import com.quavario.partner.http.bean.user.UserInfoCenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Second step of binding a mobile: the password screen of the reset, whose request instead binds
 * phoneNumber, captcha and the new password to the session's user. The user then has that mobile,
 * and RESULT_OK is returned.
 */
public class BindMobileSetPasswordActivity extends ForgetPasswordSetPasswordActivity {

    @Override
    protected void sendResetRequest() {
        // Kept final because the success callback stores it on the user; if the extra is missing,
        // this is null.
        final String phoneNumber = getIntent().getStringExtra("phoneNumber");
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", phoneNumber);
        map.put("captcha", getIntent().getStringExtra("captcha"));
        map.put("password", ((EditText) findViewById(R.id.psw)).getText().toString());
        new AccountRequest(this) {
            @Override
            protected void onSuccess(JSONObject answer) {
                // The session is changed in memory and then persisted, so the bound mobile
                // survives a restart, and UserInfoActivity shows it on its next resume.
                UserInfoCenter.getInstance().getUserInfo().setMobile(phoneNumber);
                UserInfoCenter.getInstance().persistent();
                setResult(RESULT_OK);
                finish();
            }
        }.post("https://account.service.example/v1/account/bind/mobile", "account.service.example",
                R.string.system_commit_message, map);
    }
}

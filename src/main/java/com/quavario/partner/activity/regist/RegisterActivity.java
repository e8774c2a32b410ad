/*
 * Registration step one: the CaptchaActivity base collects the mobile and captcha, then calls
 * submit. submit has the passport service check them and, on success, starts the second screen
 * with request code 1002. onActivityResult waits for that code before it passes RESULT_OK on and
 * closes, so the caller gets one result for both steps.
 */
package com.quavario.partner.activity.regist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quavario.partner.R;
import com.quavario.partner.activity.login.AccountRequest;
import com.quavario.partner.activity.login.CaptchaActivity;
import com.quavario.partner.utils.ui.UiUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
 * 注册第一步: 手机号、验证码和选填的邀请码; the server checks the captcha, then
 * RegisterSecondActivity sets the password. Its RESULT_OK is passed back to the caller.
 */
public class RegisterActivity extends CaptchaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_register, 1, R.id.btn_next);
        setTitle(R.string.signinnewlink);
        // The agreement link goes through this class's onClick, so that method has to pass every
        // other view on to the base class.
        findViewById(R.id.tv_user_agreement).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_user_agreement) {
            UiUtils.openUserAgreement(this);
        } else {
            // Every other click, such as the base class's own buttons, is left to CaptchaActivity.
            super.onClick(v);
        }
    }

    @Override
    protected void submit(final String mobile, final String captcha) {
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("captcha", captcha);
        map.put("bid", 1);
        new AccountRequest(this) {
            @Override
            protected void onSuccess(JSONObject answer) {
                Intent intent = new Intent(RegisterActivity.this, RegisterSecondActivity.class);
                intent.putExtra("phoneNumber", mobile);
                intent.putExtra("captcha", captcha);
                // The invitation field is read when the answer arrives, not when submit ran, so
                // edits made while the request was pending are included; an empty field gives an
                // empty string.
                intent.putExtra("invitationCode", ((EditText) findViewById(R.id.et_invitation_code)).getText().toString());
                // The request code 1002 has to match the check in onActivityResult, or the second
                // step's result is ignored.
                startActivityForResult(intent, 1002);
            }
        }.post("https://passport.app.example/v1/captcha/mobile/validate", "passport.app.example",
                R.string.system_commit_message, map);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other code, or a cancelled second step, leaves this screen open so the user can try
        // again.
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}

package com.quavario.partner.activity.regist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zhy.http.okhttp.callback.StringCallback;
import com.quavario.partner.R;
import com.quavario.partner.app.Logger;
import com.quavario.partner.base2.BaseActivity;
import com.quavario.partner.http.ApiClient;
import com.quavario.partner.http.request.SignedRequestParams;
import com.quavario.partner.utils.common.NetworkUtils;
import com.quavario.partner.utils.common.StringUtils;
import com.quavario.partner.utils.common.ToastUtil;
import com.quavario.partner.utils.common.ValidateUtil;
import com.quavario.partner.utils.ui.UiUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/*
 * 注册第一步: 手机号、验证码和选填的邀请码; the server checks the captcha, then
 * RegisterSecondActivity sets the password. Its RESULT_OK is passed back to the caller.
 */
public class RegisterActivity extends BaseActivity {

    private String tag6 = "RegisterActivity";
    private EditText phoneEdit;
    private EditText captchaEdit;
    private EditText invitationEdit;
    private Button captchaButton;
    private Context context;
    private Handler handler = new Handler();
    /**
     * Seconds left before another captcha can be requested.
     */
    private int countdown = 60;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_get_captcha:
                    requestCaptcha();
                    break;
                case R.id.btn_next:
                    goNext();
                    break;
                case R.id.tv_user_agreement:
                    UiUtils.openUserAgreement(context);
                    break;
                case R.id.title_btn_left:
                case R.id.title_btn_right:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_register);
        setTitle(R.string.signinnewlink);

        phoneEdit = (EditText) findViewById(R.id.phone_number);
        captchaEdit = (EditText) findViewById(R.id.captcha);
        invitationEdit = (EditText) findViewById(R.id.et_invitation_code);
        captchaButton = (Button) findViewById(R.id.btn_get_captcha);
        String mobile = getIntent().getStringExtra("mobile");
        if (!StringUtils.isEmpty(mobile)) {
            phoneEdit.setText(mobile);
            captchaEdit.requestFocus();
        }

        captchaButton.setOnClickListener(clickListener);
        findViewById(R.id.btn_next).setOnClickListener(clickListener);
        findViewById(R.id.tv_user_agreement).setOnClickListener(clickListener);
        findViewById(R.id.title_btn_left).setOnClickListener(clickListener);
        findViewById(R.id.title_btn_right).setOnClickListener(clickListener);
    }

    private void requestCaptcha() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            UiUtils.showToast(this, R.string.network_check);
        } else if (captchaButton.isEnabled()) {
            if (!ValidateUtil.isPhoneNumber(phoneEdit.getText().toString())) {
                UiUtils.showToast(this, R.string.phone_num_error);
            } else {
                sendCaptchaRequest();
            }
        }
    }

    /**
     * The button counts down from 60 once the server has sent the captcha, then is enabled again.
     */
    private void startCountdown() {
        captchaButton.setEnabled(false);
        countdown = 60;
        final String format = getString(R.string.request_captcha_after);
        captchaButton.setText(String.format(format, countdown));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                countdown--;
                if (countdown != 0) {
                    captchaButton.setText(String.format(format, countdown));
                    handler.postDelayed(this, 1000);
                } else {
                    captchaButton.setEnabled(true);
                    captchaButton.setText(R.string.request_captcha);
                }
            }
        }, 1000);
    }

    private void sendCaptchaRequest() {
        showLoadingWithTitle(getString(R.string.captcha_is_sending));
        SignedRequestParams params = new SignedRequestParams("https://passport.app.example/v1/captcha/mobile/send");
        params.setSecret("passport.app.example");
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", phoneEdit.getText().toString());
        map.put("bid", 1);
        ApiClient.postJson(params.buildUrl(), map, new StringCallback() {
            @Override
            public void onResponse(String json, int id) {
                Logger.logDebug(tag6, "requestMobileCaptcha onResponse: " + json);
                dismissLoading();
                try {
                    String code = new JSONObject(json).getString("code");
                    if ("0".equals(code)) {
                        UiUtils.showToast(context, getString(R.string.sms_send_success));
                        startCountdown();
                    } else {
                        UiUtils.showToast(context, UiUtils.getErrorMessage(context, code));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Logger.logDebug(tag6, "requestMobileCaptcha onError");
                dismissLoading();
                ToastUtil.showLong(getString(R.string.network_check));
            }
        });
    }

    private void goNext() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            UiUtils.showToast(this, R.string.network_check);
            return;
        }
        String captcha = captchaEdit.getText().toString();
        if (!ValidateUtil.isPhoneNumber(phoneEdit.getText().toString())) {
            UiUtils.showToast(this, R.string.phone_num_error);
        } else if (TextUtils.isEmpty(captcha) || captcha.length() < 4 || captcha.length() > 10) {
            UiUtils.showToast(this, R.string.captcha_error);
        } else {
            verifyCaptcha();
        }
    }

    private void verifyCaptcha() {
        showLoadingWithTitle(getString(R.string.system_commit_message));
        SignedRequestParams params = new SignedRequestParams("https://passport.app.example/v1/captcha/mobile/validate");
        params.setSecret("passport.app.example");
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", phoneEdit.getText().toString());
        map.put("captcha", captchaEdit.getText().toString());
        map.put("bid", 1);
        ApiClient.postJson(params.buildUrl(), map, new StringCallback() {
            @Override
            public void onResponse(String json, int id) {
                Logger.logDebug(tag6, "verificationCaptcha onResponse: " + json);
                dismissLoading();
                try {
                    String code = new JSONObject(json).getString("code");
                    if ("0".equals(code)) {
                        Intent intent = new Intent(context, RegisterSecondActivity.class);
                        intent.putExtra("phoneNumber", phoneEdit.getText().toString());
                        intent.putExtra("captcha", captchaEdit.getText().toString());
                        intent.putExtra("invitationCode", invitationEdit.getText().toString());
                        startActivityForResult(intent, 1002);
                    } else {
                        UiUtils.showToast(context, UiUtils.getErrorMessage(context, code));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Logger.logDebug(tag6, "verificationCaptcha onError");
                dismissLoading();
                ToastUtil.showLong(getString(R.string.network_check));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}

package com.quavario.partner.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zhy.http.okhttp.callback.StringCallback;
import com.quavario.partner.R;
import com.quavario.partner.app.Logger;
import com.quavario.partner.base2.BaseActivity;
import com.quavario.partner.http.ApiClient;
import com.quavario.partner.http.bean.user.UserInfo;
import com.quavario.partner.http.bean.user.UserInfoCenter;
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

/**
 * 短信验证码登录: mobile and SMS captcha. On success the session is set and RESULT_OK returned,
 * so that LoginActivity fetches the profile.
 */
public class SmsLoginActivity extends BaseActivity {

    private String tag5 = "SmsLoginActivity";
    private EditText phoneEdit;
    private EditText captchaEdit;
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
                case R.id.btn_login:
                    login();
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
        setContentView(R.layout.activity_sms_login);
        setTitle(R.string.account_sms_login);

        phoneEdit = (EditText) findViewById(R.id.phone_number);
        captchaEdit = (EditText) findViewById(R.id.captcha);
        captchaButton = (Button) findViewById(R.id.btn_get_captcha);
        String mobile = getIntent().getStringExtra("mobile");
        if (!StringUtils.isEmpty(mobile)) {
            phoneEdit.setText(mobile);
            captchaEdit.requestFocus();
        }

        captchaButton.setOnClickListener(clickListener);
        findViewById(R.id.btn_login).setOnClickListener(clickListener);
        findViewById(R.id.title_btn_left).setOnClickListener(clickListener);
        findViewById(R.id.title_btn_right).setOnClickListener(clickListener);
        captchaEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    login();
                    return true;
                }
                return false;
            }
        });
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
        map.put("bid", 2);
        ApiClient.postJson(params.buildUrl(), map, new StringCallback() {
            @Override
            public void onResponse(String json, int id) {
                Logger.logDebug(tag5, "requestMobileCaptcha onResponse: " + json);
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
                Logger.logDebug(tag5, "requestMobileCaptcha onError");
                dismissLoading();
                ToastUtil.showLong(getString(R.string.network_check));
            }
        });
    }

    private void login() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            UiUtils.showToast(this, R.string.network_check);
            return;
        }
        final String mobile = phoneEdit.getText().toString();
        String captcha = captchaEdit.getText().toString();
        if (!ValidateUtil.isPhoneNumber(mobile)) {
            UiUtils.showToast(this, R.string.phone_num_error);
            return;
        }
        if (TextUtils.isEmpty(captcha) || captcha.length() < 4 || captcha.length() > 10) {
            UiUtils.showToast(this, R.string.captcha_error);
            return;
        }
        showLoadingWithTitle(getString(R.string.str_login_Landing));
        SignedRequestParams params = new SignedRequestParams("http://passport.service.example/v1/account/login/captcha");
        params.setSecret("passport.service.example");
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("captcha", captcha);
        ApiClient.postJson(params.buildUrl(), map, new StringCallback() {
            @Override
            public void onResponse(String json, int id) {
                Logger.logDebug(tag5, "smsLogin onResponse");
                dismissLoading();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String code = jsonObject.getString("code");
                    if ("0".equals(code)) {
                        getSharedPreferences("userInfo", 0).edit().putString("USER_NAME", mobile).commit();
                        UserInfo userInfo = new UserInfo();
                        String accessToken = jsonObject.getString("access_token");
                        userInfo.setAccessToken(accessToken);
                        userInfo.setUserId(jsonObject.getString("user_id"));
                        userInfo.setThird_account(0);
                        UserInfoCenter center = UserInfoCenter.getInstance();
                        center.setUserInfo(userInfo);
                        center.setmAccessToken(accessToken);
                        center.hx_account = jsonObject.optString("hx_account");
                        center.hx_passwd = jsonObject.optString("hx_passwd");
                        setResult(RESULT_OK, new Intent().putExtra("phoneNumber", mobile));
                        finish();
                    } else {
                        UiUtils.showToast(context, UiUtils.getErrorMessage(context, code));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Logger.logDebug(tag5, "smsLogin onError");
                dismissLoading();
                ToastUtil.showLong(getString(R.string.network_check));
            }
        });
    }
}

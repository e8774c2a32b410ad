package com.quavario.partner.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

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
 * Second step of binding a mobile: takes phoneNumber and captcha from the intent, reads a login
 * password twice and binds all three. The session's user then has that mobile, and RESULT_OK is
 * returned.
 */
public class BindMobileSetPasswordActivity extends BaseActivity {

    private EditText passwordEdit;
    private EditText verifyPasswordEdit;
    private String phoneNumber;
    private String captcha;
    private Context context;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_bind_mobile:
                    submit();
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
        Intent intent = getIntent();
        phoneNumber = intent.getStringExtra("phoneNumber");
        captcha = intent.getStringExtra("captcha");
        if (StringUtils.isEmpty(phoneNumber)) {
            UiUtils.showToast(context, getString(R.string.phone_num_error));
            finish();
        } else if (StringUtils.isEmpty(captcha)) {
            UiUtils.showToast(context, getString(R.string.captcha_error));
            finish();
        } else {
            setContentView(R.layout.activity_forget_password_pwd);
            setTitle(R.string.account_set_password);
            passwordEdit = (EditText) findViewById(R.id.psw);
            verifyPasswordEdit = (EditText) findViewById(R.id.verify_psw);
            findViewById(R.id.btn_bind_mobile).setOnClickListener(clickListener);
            findViewById(R.id.title_btn_left).setOnClickListener(clickListener);
            findViewById(R.id.title_btn_right).setOnClickListener(clickListener);
        }
    }

    private void submit() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            UiUtils.showToast(this, R.string.network_check);
        } else if (!ValidateUtil.validatePassword(context, passwordEdit, true)) {
            passwordEdit.requestFocus();
        } else if (!ValidateUtil.validateConfirmPassword(context, passwordEdit.getText().toString(), verifyPasswordEdit, true)) {
            verifyPasswordEdit.requestFocus();
        } else {
            sendBindRequest();
        }
    }

    private void sendBindRequest() {
        showLoadingWithTitle(getString(R.string.system_commit_message));
        SignedRequestParams params = new SignedRequestParams("https://account.service.example/v1/account/bind/mobile");
        params.setSecret("account.service.example");
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", phoneNumber);
        map.put("captcha", captcha);
        map.put("password", passwordEdit.getText().toString());
        ApiClient.postJson(params.buildUrl(), map, new StringCallback() {
            @Override
            public void onResponse(String json, int id) {
                Logger.logDebug("BindMobileSetPasswordActivity", "bindMobile onResponse: " + json);
                dismissLoading();
                try {
                    String code = new JSONObject(json).getString("code");
                    if ("0".equals(code)) {
                        UserInfo userInfo = UserInfoCenter.getInstance().getUserInfo();
                        if (userInfo != null) {
                            userInfo.setMobile(phoneNumber);
                            UserInfoCenter.getInstance().persistent();
                        }
                        setResult(RESULT_OK);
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
                Logger.logDebug("BindMobileSetPasswordActivity", "bindMobile onError");
                dismissLoading();
                ToastUtil.showLong(getString(R.string.network_check));
            }
        });
    }
}

/*
 * Second step of password recovery: it takes the phone number and captcha from the intent, asks
 * for a new password twice, and posts all three to the password-reset endpoint. onCreate finishes
 * at once, with a toast, if either extra is empty; in that case it never sets a layout or binds
 * listeners. Both fields are checked with ValidateUtil on focus loss and again on submit. A
 * success code sets RESULT_OK and finishes, and ForgetPasswordActivity reads that result under
 * request code 8003.
 */
package com.quavario.partner.activity.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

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

import com.zhy.http.okhttp.callback.StringCallback;
import okhttp3.Call;

import org.json.JSONObject;

/**
 * 输入新密码和确认密码的页面。
 *
 */
public class ForgetPasswordSetPasswordActivity extends BaseActivity {

    private EditText passwordEdit;
    private EditText verifyPasswordEdit;
    private View submitButton;
    /**
     * Read from the intent in onCreate, which checks it is not empty before building the screen;
     * sent unchanged.
     */
    private String phoneNumber;
    /**
     * Read from the intent in onCreate and checked the same way as phoneNumber; it must be the
     * captcha the server already validated.
     */
    private String captcha;

    /**
     * Set first in onCreate because the validators and toasts use it.
     */
    private Context context;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_bind_mobile://提交
                    submit();
                    break;
                case R.id.title_btn_left:
                    finishActivity();
                    break;
                case R.id.title_btn_right:
                    finishActivity();
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The result is discarded on focus loss; submit repeats both checks.
            if (!hasFocus) {
                switch (v.getId()) {
                    case R.id.psw:
                        ValidateUtil.validatePassword(context, passwordEdit, false);
                        break;
                    case R.id.verify_psw:
                        // The confirm check compares against the password field's current text, so
                        // a password edited later is compared again on submit.
                        ValidateUtil.validateConfirmPassword(context, passwordEdit.getText().toString(),
                                verifyPasswordEdit, false);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Done on the confirm field submits just like the button does.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager inputMethodManager = (InputMethodManager) v
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager.isActive())
                    inputMethodManager.hideSoftInputFromWindow(
                            v.getApplicationWindowToken(), 0);
                submit();
                return true;
            }
            return false;
        }
    };

    private void initViews() {
        submitButton = findViewById(R.id.btn_bind_mobile);
        passwordEdit = (EditText) findViewById(R.id.psw);
        verifyPasswordEdit = (EditText) findViewById(R.id.verify_psw);
    }

    private void bindListeners() {
        submitButton.setOnClickListener(clickListener);
        passwordEdit.setOnFocusChangeListener(focusListener);
        verifyPasswordEdit.setOnFocusChangeListener(focusListener);
        verifyPasswordEdit.setOnEditorActionListener(editorActionListener);
        findViewById(R.id.title_btn_left).setOnClickListener(clickListener);
        findViewById(R.id.title_btn_right).setOnClickListener(clickListener);
    }

    /**
     * 点击提交按钮后提交所有数据
     */
    private void submit() {
        // When offline only a toast shows, and no input checks run.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            UiUtils.showToast(this, R.string.network_check);
        } else {
            int checkResult = validateInputs();
            // Any nonzero result stops here; validateInputs has already moved focus to the field
            // that failed.
            if (checkResult != 0) {
                return;
            }
            sendResetRequest();
        }
    }

    /**
     * 检查输入是否有效
     */
    @SuppressLint("ShowToast")
    private int validateInputs() {
        // The password is checked first, so when both fields are wrong this returns 1 and the
        // mismatch is not reported.
        if (!ValidateUtil.validatePassword(context, passwordEdit, true)) {
            passwordEdit.requestFocus();
            return 1;
        }

        if (!ValidateUtil.validateConfirmPassword(context, passwordEdit.getText().toString(),
                verifyPasswordEdit, true)) {
            verifyPasswordEdit.requestFocus();
            return 2;
        }

        return 0;
    }

    /**
     * 发送重设密码的请求
     */
    protected void sendResetRequest() {
        showLoadingWithTitle(getResources().getString(R.string.system_commit_message));
        SignedRequestParams params = new SignedRequestParams("https://passport.app.example/v1/user/password-reset/mobile");
        params.setSecret("passport.app.example");

        Map<String, Object> map = new HashMap<>();
        // Phone and captcha come from the previous screen; only the password is read here.
        map.put("mobile", phoneNumber);
        map.put("captcha", captcha);
        map.put("password", passwordEdit.getText().toString());
        ApiClient.postJson(params.buildUrl(), map, new StringCallback() {
            @Override
            public void onResponse(String json, int i) {
                Logger.logDebug("ForgetPasswordSetPasswordActivity", "sendForgetPassword onResponse: " + json);
                dismissLoading();

                try {
                    JSONObject jobj = new JSONObject(json);
                    String code = jobj.getString("code");
                    if ("0".equals(code)) {
                        // RESULT_OK is set before finishing so the caller sees it.
                        ForgetPasswordSetPasswordActivity.this.setResult(RESULT_OK);
                        finishActivity();
                    } else {
                        // 提示错误信息
                        UiUtils.showToast(context, UiUtils.getErrorMessage(context, code));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A reply that can't be parsed or has no code gets the message for an empty
                    // code.
                    UiUtils.showToast(context, UiUtils.getErrorMessage(context, ""));
                }
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                Logger.logDebug("ForgetPasswordSetPasswordActivity", "sendForgetPassword onError");
                dismissLoading();
                ToastUtil.showLong(getResources().getString(R.string.network_check));
            }
        });
    }

    private void finishActivity() {
        // Without an earlier setResult, the caller receives RESULT_CANCELED.
        finish();
    }

    @Override
    public boolean handleBackToHome() {
        finishActivity();
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch-down outside the focused field hides the keyboard, and the event is still
        // dispatched below.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                // 隐藏输入法
                hideKeyboard(v.getWindowToken());
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        Intent intent = getIntent();
        phoneNumber = intent.getStringExtra("phoneNumber");
        captcha = intent.getStringExtra("captcha");

        // The extras are checked before any layout is set; on failure the activity finishes with
        // no views built and no listeners bound.
        if (StringUtils.isEmpty(phoneNumber)) {
            UiUtils.showToast(context, getResources().getString(R.string.phone_num_error));
            finish();
        } else if (StringUtils.isEmpty(captcha)) {
            UiUtils.showToast(context, getResources().getString(R.string.captcha_error));
            finish();
        } else {
            // The layout must be set before initViews looks up its views.
            setContentView(R.layout.activity_forget_password_pwd);
            // The title is carried over from the previous screen.
            setTitle(intent.getStringExtra("title"));
            initViews();
            bindListeners();
        }
    }
}

/*
 * Lets the user enter a mobile number, request an SMS captcha for it, and pass the number and
 * captcha on to BindMobileSetPasswordActivity. requestCaptcha checks the network, the button state
 * and the number's format, sends the request, then disables the button for a 60-second countdown
 * driven by handler. Each field is checked when it loses focus and is marked with a 20dp ok or
 * error icon. When the next screen returns RESULT_OK under request 6003, the number is added to
 * the result and this screen closes, handing it back to its caller.
 */
package com.quavario.partner.activity.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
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
import com.quavario.partner.utils.ui.DensityUtils;
import com.quavario.partner.utils.ui.UiUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class BindMobileActivity extends BaseActivity {
    private View nextButton;

    private EditText phoneEditText;
    private Button captchaButton;
    private EditText captchaEditText;

    private Drawable errorIcon;
    private Drawable okIcon;

    private String TAG = "BindMobileActivity";

    public Context context = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_bind_mobile);
        setTitle("绑定手机");

        errorIcon = getResources().getDrawable(R.drawable.validate_err);
        okIcon = getResources().getDrawable(R.drawable.validate_succ);
        // setCompoundDrawables draws a drawable at its own bounds, so the icons get a fixed 20dp
        // square once here; without bounds they would not show.
        int px = DensityUtils.dp2px(this, 20.0F);
        Rect rect = new Rect(0, 0, px, px);
        errorIcon.setBounds(rect);
        okIcon.setBounds(rect);

        initViews();
        bindListeners();
    }

    private void initViews() {
        nextButton = findViewById(R.id.btn_next);

        phoneEditText = (EditText) findViewById(R.id.phone_number);
        captchaButton = (Button) findViewById(R.id.btn_get_captcha);
        captchaEditText = (EditText) findViewById(R.id.captcha);

        // A "mobile" extra pre-fills the number and moves focus to the captcha field.
        String presetNumber = getIntent().getStringExtra("mobile");
        if(!StringUtils.isEmpty(presetNumber)) {
            phoneEditText.setText(presetNumber);
            captchaEditText.requestFocus();
        }
    }

    private void bindListeners() {
        captchaButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);

        phoneEditText.setOnFocusChangeListener(focusListener);
        captchaEditText.setOnFocusChangeListener(focusListener);

        findViewById(R.id.title_btn_left).setOnClickListener(clickListener);
        findViewById(R.id.title_btn_right).setOnClickListener(clickListener);
    }

    private void requestCaptcha() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            UiUtils.showToast(this, R.string.network_check);
            return;
        }

        // A disabled button means a countdown is already running, so repeated taps send nothing.
        if (!captchaButton.isEnabled()) {
            return;
        }

        if (!validatePhone()) {
            UiUtils.showToast(this, R.string.phone_num_error);
            Log.e(TAG, "PhoneNumber invalid!");
            return;
        }

        // The button is disabled once the request is sent, whatever the outcome, so a failed send
        // still waits out the countdown.
        sendCaptchaRequest();

        captchaButton.setEnabled(false);

        countdown = 60;
        final String format = getString(R.string.request_captcha_after);
        captchaButton.setText(String.format(format, countdown));

        // Ticks once per second: the label shows 60, then 59, 58 and so on. When countdown reaches
        // 0, about 60 seconds after the tap, the button is re-enabled with its normal text.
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

    /**
     * Created during construction, so it posts to the main thread's looper, where the countdown
     * may touch the button.
     */
    private Handler handler = new Handler();

    private int countdown = 60;

    private void sendCaptchaRequest() {
        showLoadingWithTitle(getResources().getString(R.string.captcha_is_sending));
        SignedRequestParams requestParams = new SignedRequestParams("https://account.service.example/v1/captcha/mobile/send");
        requestParams.setSecret("account.service.example");
        Map<String, Object> bodys = new HashMap<String, Object>();
        bodys.put("mobile", phoneEditText.getText().toString());
        bodys.put("bid", 5);
        ApiClient.postJson(requestParams.buildUrl(), bodys, new StringCallback() {
            @Override
            public void onResponse(String response, int requestId) {
                Logger.logDebug(TAG, "requestMobileCaptcha onResponse: " + response);
                dismissLoading();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    // Only code "0" counts as sent; any other code is turned into a message by
                    // UiUtils.getErrorMessage.
                    if("0".equals(code)) {
                        UiUtils.showToast(context, getResources().getString(R.string.sms_send_success));
                    } else {
                        UiUtils.showToast(context, UiUtils.getErrorMessage(context, code));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e, int requestId) {
                Logger.logDebug(TAG, "requestMobileCaptcha onError");
                dismissLoading();
                ToastUtil.showLong( getResources().getString(R.string.network_check));
            }
        });

    }

    /**
     * Setting the ok or error icon is a side effect, so the call from requestCaptcha also
     * refreshes the field's mark.
     */
    private boolean validatePhone() {
        String phoneNumber = phoneEditText.getText().toString();
        boolean isPhone = ValidateUtil.isPhoneNumber(phoneNumber);
        if (!isPhone) {
            phoneEditText.setCompoundDrawables(null, null, errorIcon, null);
            return false;
        } else {
            phoneEditText.setCompoundDrawables(null, null, okIcon, null);
            return true;
        }
    }

    private boolean validateCaptcha() {
        String captcha = captchaEditText.getText().toString();

        // Accepts any text of 4 to 10 characters: "1234" passes and "123" fails. The characters
        // themselves are not checked.
        if (!TextUtils.isEmpty(captcha) && captcha.length() >=4 && captcha.length() <= 10) {
            captchaEditText.setCompoundDrawables(null, null, okIcon, null);
            return true;
        } else {
            captchaEditText.setCompoundDrawables(null, null, errorIcon, null);
            return false;
        }
    }

    /**
     * The number and captcha are passed on as extras, and the next screen's result comes back
     * under request code 6003.
     */
    private void goToSetPassword() {
        String phoneNumber = phoneEditText.getText().toString();
        String captcha = captchaEditText.getText().toString();

        Intent intent = new Intent(this, BindMobileSetPasswordActivity.class);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("captcha", captcha);

        startActivityForResult(intent, 6003);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_get_captcha:
                    requestCaptcha();
                    break;
                case R.id.btn_next:
                    goToSetPassword();
                    break;
                case R.id.title_btn_left:
                    // back
                    close();
                    break;
                case R.id.title_btn_right:
                    close();
                    break;
            }
        }
    };

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Fields are validated only when they lose focus, not on each keystroke.
            if (!hasFocus) {
                switch (view.getId()) {
                    case R.id.phone_number:
                        validatePhone();
                        break;
                    case R.id.captcha:
                        validateCaptcha();
                        break;
                }
            }
        }
    };

    @Override
    public boolean handleBackToHome() {
        close();
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a touch-down that isTouchOutsideEditText reports as outside the focused field, the
        // keyboard is hidden; the event is then dispatched as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only calls super.finish(). Back, both title buttons and the success path use it.
     */
    public void close() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result intent is replaced so that phoneNumber can still be attached.
        // BindAccountActivity reacts to this RESULT_OK under 6002 by running initViews again.
        if (requestCode == 6003 && resultCode == RESULT_OK) {
            if(null==data) {
                data = new Intent();
            }
            data.putExtra("phoneNumber", phoneEditText.getText().toString());
            setResult(RESULT_OK, data);
            close();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes pending countdown ticks so that none runs against the button after the screen is
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}

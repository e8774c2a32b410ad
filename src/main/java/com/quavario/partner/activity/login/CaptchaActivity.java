/*
 * Runs the shared phone-and-captcha step for sign-in screens. A subclass calls setContent from
 * onCreate, which finds the fields, pre-fills the phone and routes every click through onClick.
 * The captcha button checks the phone and posts it with the screen's bid. Once the server answers,
 * it starts a 60 s countdown on the main-thread handler that keeps the button disabled. The submit
 * button or Done checks phone and captcha in order and hands both to the subclass's submit, which
 * makes the actual request.
 */
package com.quavario.partner.activity.login;

import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavario.partner.R;
import com.quavario.partner.base2.BaseActivity;
import com.quavario.partner.utils.common.NetworkUtils;
import com.quavario.partner.utils.common.StringUtils;
import com.quavario.partner.utils.common.ValidateUtil;
import com.quavario.partner.utils.ui.UiUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The mobile-and-captcha step that SmsLoginActivity and RegisterActivity share: the phone field
 * (filled from the extra "mobile"), the captcha field and its button, which sends a captcha for the
 * screen's bid and then counts down 60 s. The screen's own button (and Done on the captcha) checks
 * phone and captcha, then calls submit. Both title buttons close the screen.
 */
public abstract class CaptchaActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These views are set only by setContent, and every other method assumes it has run, so a
     * subclass must call it before any click can arrive.
     */
    private EditText phoneEdit;
    private EditText captchaEdit;
    private Button captchaButton;
    /**
     * Created with the activity on the main thread, so the countdown ticks it posts run there and
     * may touch the button.
     */
    private Handler handler = new Handler();
    /**
     * Seconds left on the button; reset to 60 by each startCountdown and read only by its tick.
     */
    private int countdown = 60;
    private int bid;

    /** The screen's request, once phone and captcha pass. */
    protected abstract void submit(String mobile, String captcha);

    /** Sets a layout that includes layout_account_captcha, the bid a captcha is sent for, and the submit button. */
    protected void setContent(int layoutId, int bid, int submitButtonId) {
        setContentView(layoutId);
        this.bid = bid;
        phoneEdit = (EditText) findViewById(R.id.phone_number);
        captchaEdit = (EditText) findViewById(R.id.captcha);
        captchaButton = (Button) findViewById(R.id.btn_get_captcha);
        String mobile = getIntent().getStringExtra("mobile");
        // With a mobile passed in, focus jumps to the captcha so the user types only the code;
        // without one the layout's default focus stays.
        if (!StringUtils.isEmpty(mobile)) {
            phoneEdit.setText(mobile);
            captchaEdit.requestFocus();
        }
        // The submit button's id is known only here, so onClick treats any view outside the other
        // three ids as submit.
        for (int id : new int[]{R.id.btn_get_captcha, submitButtonId, R.id.title_btn_left, R.id.title_btn_right}) {
            findViewById(id).setOnClickListener(this);
        }
        captchaEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Done submits; returning false for other actions leaves them to the editor's
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkAndSubmit();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_get_captcha) {
            requestCaptcha();
        } else if (id == R.id.title_btn_left || id == R.id.title_btn_right) {
            finish();
        } else {
            checkAndSubmit();
        }
    }

    private void requestCaptcha() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            UiUtils.showToast(this, R.string.network_check);
        } else if (captchaButton.isEnabled()) {
            if (!ValidateUtil.isPhoneNumber(phoneEdit.getText().toString())) {
                UiUtils.showToast(this, R.string.phone_num_error);
            } else {
                Map<String, Object> map = new HashMap<>();
                map.put("mobile", phoneEdit.getText().toString());
                map.put("bid", bid);
                new AccountRequest(this) {
                    @Override
                    protected void onSuccess(JSONObject answer) {
                        UiUtils.showToast(CaptchaActivity.this, getString(R.string.sms_send_success));
                        // The countdown starts only on success, so a failed request leaves the
                        // button enabled for another try.
                        startCountdown();
                    }
                }.post("https://passport.app.example/v1/captcha/mobile/send", "passport.app.example",
                        R.string.captcha_is_sending, map);
            }
        }
    }

    /**
     * The button shows 60 once the server has sent the captcha, then 59 down to 1, and is enabled
     * again after 60 s.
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
                // Trace: 60 is shown at once and each tick drops one and redraws. After 59 ticks
                // the text reads 1, and the 60th tick, at 60 s, hits 0 and restores the button
                // instead of rescheduling.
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

    private void checkAndSubmit() {
        String mobile = phoneEdit.getText().toString();
        String captcha = captchaEdit.getText().toString();
        // Checks run in order and stop at the first failure, so only one toast shows: network,
        // then phone, then captcha.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            UiUtils.showToast(this, R.string.network_check);
        } else if (!ValidateUtil.isPhoneNumber(mobile)) {
            UiUtils.showToast(this, R.string.phone_num_error);
        } else if (TextUtils.isEmpty(captcha) || captcha.length() < 4 || captcha.length() > 10) {
            UiUtils.showToast(this, R.string.captcha_error);
        } else {
            submit(mobile, captcha);
        }
    }
}

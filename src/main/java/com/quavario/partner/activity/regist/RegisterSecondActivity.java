/*
 * Handles the second registration step: it collects a password, its confirmation and a nickname,
 * and submits them together with the phone number, captcha and invitation code passed in the
 * launching Intent. onCreate rejects a missing phone number or captcha and closes at once;
 * otherwise it inflates the layout, sizes the two validation icons, finds the views and only then
 * binds listeners. Each field is checked again when it loses focus, and the register button or the
 * Done key runs attemptRegister, which checks the network, then validateInput, and calls
 * submitRegister only when every check passes. A successful response stores the login name and
 * token, then returns RESULT_OK to the caller and finishes.
 */
package com.quavario.partner.activity.regist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.quavario.partner.R;
import com.quavario.partner.base2.BaseActivity;
import com.quavario.partner.http.ApiClient;
import com.quavario.partner.http.bean.user.UserInfo;
import com.quavario.partner.http.bean.user.UserInfoCenter;
import com.quavario.partner.http.request.SignedRequestParams;
import com.quavario.partner.app.Logger;
import com.quavario.partner.utils.common.NetworkUtils;
import com.quavario.partner.utils.common.StringUtils;
import com.quavario.partner.utils.common.ToastUtil;
import com.quavario.partner.utils.common.ValidateUtil;
import com.quavario.partner.utils.ui.DensityUtils;
import com.quavario.partner.utils.ui.UiUtils;

import java.util.HashMap;
import java.util.Map;

import com.zhy.http.okhttp.callback.StringCallback;
import okhttp3.Call;

import org.json.JSONObject;

/*
 * 注册第二步填写登入密码
 */
public class RegisterSecondActivity extends BaseActivity {
    private View registerButton;
    private EditText passwordEdit;
    private EditText verifyPasswordEdit;
    private EditText nickNameEdit;
    /**
     * Holds this activity itself, set in onCreate; the toasts, validators and callbacks use it as
     * their Context.
     */
    private Context context;
    /**
     * Read from the Intent extras in onCreate; phoneNumber and captcha are non-empty whenever the
     * views exist, while invitationCode may be null and is sent as is.
     */
    private String phoneNumber, invitationCode, captcha;
    private SharedPreferences preferences;
    /**
     * Icons shown at the right end of the nickname field; setCompoundDrawables draws by the
     * drawable's bounds, which is why onCreate gives both a square size before use.
     */
    private Drawable successDrawable, errorDrawable;

    private void initViews() {
        // The userInfo preferences file is only written after a successful registration.
        preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        registerButton = findViewById(R.id.btn_register);
        passwordEdit = (EditText) findViewById(R.id.psw);
        verifyPasswordEdit = (EditText) findViewById(R.id.verify_psw);
        nickNameEdit = (EditText) findViewById(R.id.et_nick_name);

        // The nickname starts filled with a default, so it passes validation unless the user
        // clears it or makes it longer than 50 characters.
        nickNameEdit.setText(R.string.default_nick_name);
    }

    /**
     * Must run after initViews, because every listener is attached to a view that initViews looks
     * up.
     */
    private void bindListeners() {
        registerButton.setOnClickListener(clickListener);
        passwordEdit.setOnFocusChangeListener(focusListener);
        verifyPasswordEdit.setOnFocusChangeListener(focusListener);
        nickNameEdit.setOnFocusChangeListener(focusListener);
        // Only the nickname field reacts to the keyboard action, so Done on that field is the
        // keyboard route to submitting.
        nickNameEdit.setOnEditorActionListener(editorListener);
        findViewById(R.id.tv_user_agreement).setOnClickListener(clickListener);
        findViewById(R.id.title_btn_left).setOnClickListener(clickListener);
        findViewById(R.id.title_btn_right).setOnClickListener(clickListener);
    }

    /*
     * 发送注册数据
     */
    private void submitRegister() {
        // The loading dialog is dismissed in both callbacks below, so every outcome closes it.
        showLoadingWithTitle(getResources().getString(R.string.system_commit_message));
        // buildUrl yields the URL given to postJson; the form values travel separately in the JSON
        // body built from the map below.
        SignedRequestParams params = new SignedRequestParams("https://passport.app.backend.example/v1/user/register/mobile");
        params.setSecret("passport.app.backend.example");
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", phoneNumber);
        map.put("captcha", captcha);
        map.put("invitation", invitationCode);
        // The raw field text is sent, read at submit time after validateInput has accepted it.
        map.put("password", passwordEdit.getText().toString());
        map.put("nick_name", nickNameEdit.getText().toString());
        ApiClient.postJson(params.buildUrl(), map, new StringCallback() {

            @Override
            public void onResponse(String response, int id) {
                Logger.logDebug("SecondRegisterActivity", "sendRegister onResponse");
                dismissLoading();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The code is read as a string and only "0" counts as success; a missing code
                    // makes getString throw, which lands in the catch below.
                    String code = jsonObject.getString("code");
                    if ("0".equals(code)) {
                        // Three separate committed edits store an empty PASSWORD, the phone number
                        // as USER_NAME and ISCHECK as true.
                        preferences.edit().putString("PASSWORD", "").commit();
                        preferences.edit().putString("USER_NAME", phoneNumber).commit();
                        preferences.edit().putBoolean("ISCHECK", true).commit();
                        //保存token
                        UserInfo userInfo = new UserInfo();
                        // access_token and user_id must both be in the success response; if either
                        // is missing the JSONException goes to the generic error toast and the
                        // activity stays open.
                        String token = jsonObject.getString("access_token");
                        userInfo.setAccessToken(token);
                        userInfo.setUserId(jsonObject.getString("user_id"));
                        userInfo.setThird_account(0);
                        UserInfoCenter.getInstance().setUserInfo(userInfo);
                        UserInfoCenter.getInstance().setmAccessToken(token);
                        // Called after both the user info and the token are set, so both are
                        // included.
                        UserInfoCenter.getInstance().persistent();

                        // RESULT_OK tells the launching screen that registration finished; closing
                        // by the title buttons or back leaves the default result.
                        setResult(RESULT_OK);
                        closeActivity();
                    } else {
                        // Any non-zero code is turned into a message by getErrorMessage and shown;
                        // the screen stays open so the user can retry.
                        String errorMsg = UiUtils.getErrorMessage(context, code);
                        UiUtils.showToast(context, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure is reported with the message for an empty code.
                    UiUtils.showToast(context, UiUtils.getErrorMessage(context, ""));
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Logger.logDebug("SecondRegisterActivity", "sendRegister onError");
                dismissLoading();
                // A transport failure always shows the network hint, whatever the server might
                // have said.
                ToastUtil.showLong(getResources().getString(R.string.network_check));
            }
        });

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                // Both title buttons close the screen without submitting.
                case R.id.title_btn_left:
                case R.id.title_btn_right: {
                    closeActivity();
                    break;
                }
                case R.id.btn_register: {
                    attemptRegister();
                    break;
                }
                case R.id.tv_user_agreement: {
                    UiUtils.openUserAgreement(context);
                    break;
                }
            }
        }
    };

    /**
     * 输入昵称验证
     */
    private boolean validateNickName() {
        // Accepts 1 to 50 characters: "" and a 51-character name fail and show the error icon,
        // "Tom" passes and shows the success icon. The length-below-1 test repeats what
        // TextUtils.isEmpty already covers.
        boolean ok = true;
        String nick = nickNameEdit.getText().toString();
        if (TextUtils.isEmpty(nick) || nick.length() < 1 || nick.length() > 50) {
            nickNameEdit.setCompoundDrawables(null, null, errorDrawable, null);
            ok = false;
        } else {
            nickNameEdit.setCompoundDrawables(null, null, successDrawable, null);
        }
        return ok;
    }

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        public void onFocusChange(View view, boolean focused) {
            // Checks run only when a field loses focus; the blur checks pass false as the last
            // argument, while validateInput passes true for the same validators.
            if (!focused) {
                switch (view.getId()) {

                    case R.id.psw: {
                        ValidateUtil.validatePassword(context, passwordEdit, false);
                        break;
                    }
                    case R.id.verify_psw: {
                        // The confirmation is compared with the password text at the moment of
                        // blur, so changing the password later is only caught again at submit.
                        ValidateUtil.validateConfirmPassword(context, passwordEdit.getText().toString(), verifyPasswordEdit, false);
                        break;
                    }
                    case R.id.et_nick_name: {
                        validateNickName();
                        break;
                    }
                }
            }
        }
    };

    private TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
            // Done hides the keyboard and submits; returning true consumes the action, while any
            // other action returns false and keeps the default behaviour.
            if (id == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) textView.getContext().getSystemService(INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(textView.getApplicationWindowToken(), 0);
                }
                attemptRegister();
                return true;
            }
            return false;
        }
    };

    private void attemptRegister() {

        // The network is checked before any field, so offline the fields are not validated at all.
        if (NetworkUtils.isNetworkAvailable(this)) {
            switch (validateInput()) {
                case 0:
                    submitRegister();
                    break;
                // For codes 1 and 2 nothing is added here beyond the focus moved in validateInput;
                // only a nickname failure shows a toast from this method.
                case 1:
                    break;
                case 2:
                    break;
                case 3:
                    UiUtils.showToast(this, R.string.str_usrname_error);
                    break;
            }
        } else {
            UiUtils.showToast(this, R.string.network_check);
        }
    }

    // 返回0表示校验通过，1密码错误，2确认密码错误，3昵称错误
    @SuppressLint("ShowToast")
    private int validateInput() {

        // Checks run in the fixed order password, confirmation, nickname and stop at the first
        // failure, which gets focus; for example a bad password returns 1 and the nickname icon is
        // not refreshed.
        if (!ValidateUtil.validatePassword(context, passwordEdit, true)) {
            passwordEdit.requestFocus();
            return 1;
        }

        if (!ValidateUtil.validateConfirmPassword(context, passwordEdit.getText().toString(), verifyPasswordEdit, true)) {
            verifyPasswordEdit.requestFocus();
            return 2;
        }

        if (!validateNickName()) {
            nickNameEdit.requestFocus();
            return 3;
        }

        return 0;
    }

    private void closeActivity() {
        finish();
    }

    @Override
    public boolean handleBackToHome() {
        closeActivity();
        // Returning true marks the back-to-home request as handled by closing this screen.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is examined; a touch outside the focused EditText hides the keyboard,
        // and the event is always passed on to super so normal touch handling still happens.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            View v = getCurrentFocus();

            if (isTouchOutsideEditText(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setFullScreen is called before super.onCreate.
        setFullScreen(false);
        super.onCreate(savedInstanceState);
        context = this;
        Intent intent = getIntent();
        phoneNumber = intent.getStringExtra("phoneNumber");
        captcha = intent.getStringExtra("captcha");
        invitationCode = intent.getStringExtra("invitationCode");
        // When the phone number or captcha extra is missing the activity finishes without
        // inflating a layout, so no views or listeners are ever set up.
        if (StringUtils.isEmpty(phoneNumber)) {
            UiUtils.showToast(context, getResources().getString(R.string.phone_num_error));
            finish();
        } else if (StringUtils.isEmpty(captcha)) {
            UiUtils.showToast(context, getResources().getString(R.string.captcha_error));
            finish();
        } else {
            setContentView(R.layout.activity_register_second);
            setTitle(R.string.signinnewlink);
            errorDrawable = getResources().getDrawable(R.drawable.validate_err);
            successDrawable = getResources().getDrawable(R.drawable.validate_succ);
            // One 20dp square, converted to pixels, is shared by both icons so the field does not
            // shift when the icon switches.
            final int size = DensityUtils.dp2px(RegisterSecondActivity.this, 20.0F);
            final Rect bounds = new Rect(0, 0, size, size);
            errorDrawable.setBounds(bounds);
            successDrawable.setBounds(bounds);
            initViews();
            bindListeners();

        }
    }

}

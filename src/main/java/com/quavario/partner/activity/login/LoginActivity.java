/*
 * Drives the partner app's sign-in screen, where a user signs in with a mobile number and
 * password, through a third-party account, or by handing off to the SMS, register and
 * forgot-password screens. Each path ends in a passport request: loginWithMobile or
 * loginWithThirdAccount gets an access token and user id, and fetchUserProfile then fills the
 * shared UserInfoCenter, saves it, opens home and closes the screen. While a request runs, the
 * main click listeners are removed, and every response or error callback puts them back. Screens
 * opened for a result report back through onActivityResult, which maps each request code to the
 * next step. The flag loginDone decides whether finishLogin closes only this screen or every
 * activity.
 */
package com.quavario.partner.activity.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.http.okhttp.callback.StringCallback;
import com.umeng.message.PushAgent;
import com.quavario.partner.HomeActivity;
import com.quavario.partner.R;
import com.quavario.partner.activity.login.threelogin.CoocaaLoginActivity;
import com.quavario.partner.activity.login.threelogin.ThirdPartyLogin;
import com.quavario.partner.activity.login.threelogin.WeChatLoginHelper;
import com.quavario.partner.activity.regist.RegisterActivity;
import com.quavario.partner.app.AppManager;
import com.quavario.partner.app.Logger;
import com.quavario.partner.base2.BaseActivity;
import com.quavario.partner.data.ActivityInfo;
import com.quavario.partner.dialog.TipsDialog;
import com.quavario.partner.http.ApiClient;
import com.quavario.partner.http.bean.user.UserInfo;
import com.quavario.partner.http.bean.user.UserInfoCenter;
import com.quavario.partner.http.request.SignedRequestParams;
import com.quavario.partner.push.PushTokenReporter;
import com.quavario.partner.utils.common.NetworkUtils;
import com.quavario.partner.utils.common.StringUtils;
import com.quavario.partner.utils.common.ToastUtil;
import com.quavario.partner.utils.common.ValidateUtil;
import com.quavario.partner.utils.ui.FontUtils;
import com.quavario.partner.utils.ui.UiUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Implements ThirdPartyLogin.AuthCallback, so the QQ and Weibo flows report back through
 * onAuthSuccess and onAuthFailure.
 */
public class LoginActivity extends BaseActivity implements ThirdPartyLogin.AuthCallback {

    protected String TAG = "LoginActivity";

    private EditText accountInput;
    private EditText passwordInput;
    private Button loginButton;
    private TextView forgetView;
    private TextView smsLoginView;
    private ImageView titleRightButton;
    private ThirdPartyLogin thirdPartyLogin;
    private WeChatLoginHelper wechatLogin;
    private Context context;

    /**
     * Set to true only after a profile response has been handled; while it is false, finishLogin
     * also calls AppManager.finishAll.
     */
    private boolean loginDone;
    /**
     * The "userInfo" preferences file, which holds USER_NAME, PASSWORD and ISCHECK; initViews
     * assigns it, so initInputs and doLogin must run after it.
     */
    private SharedPreferences prefs;
    /**
     * Static and shared by every instance: true from onCreate until onDestroy.
     */
    public static boolean isActive = false;

    /**
     * Handles the keyboard's Done action on the password field: it hides the soft keyboard and
     * starts doLogin, then returns true so the action is consumed; any other action returns false
     * and gets the default handling.
     */
    private TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                doLogin();
                return true;
            }
            return false;
        }
    };

    private void initViews() {
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = getSharedPreferences("userInfo", 0);
        accountInput = (EditText) findViewById(R.id.loginET);
        passwordInput = (EditText) findViewById(R.id.passwordET);
        loginButton = (Button) findViewById(R.id.item_login);
        forgetView = (TextView) findViewById(R.id.forget);
        titleRightButton = (ImageView) findViewById(R.id.title_btn_right);
        FontUtils.applyTypeface(forgetView);
        smsLoginView = (TextView) findViewById(R.id.tv_smsLogin);
        FontUtils.applyTypeface(smsLoginView);
        FontUtils.applyTypeface(loginButton);
        FontUtils.applyTypeface(titleRightButton);
        // The left title button is hidden, so the right title button and the back key are the only
        // ways to leave.
        findViewById(R.id.title_btn_left).setVisibility(View.GONE);
    }

    /**
     * Each call attaches new listener instances; calling it again only replaces the earlier
     * listeners, so it is safe to call after every request.
     */
    private void bindClickListeners() {
        loginButton.setOnClickListener(new ViewClickListener());
        forgetView.setOnClickListener(new ViewClickListener());
        smsLoginView.setOnClickListener(new ViewClickListener());
        titleRightButton.setOnClickListener(new ViewClickListener());

        // Each third-party icon and the row around it go to the same branch in ViewClickListener,
        // so tapping either one starts the same flow.
        findViewById(R.id.iv_coocaa_login).setOnClickListener(new ViewClickListener());
        findViewById(R.id.iv_wechat_login).setOnClickListener(new ViewClickListener());
        findViewById(R.id.iv_qq_login).setOnClickListener(new ViewClickListener());
        findViewById(R.id.iv_weibo_login).setOnClickListener(new ViewClickListener());
        findViewById(R.id.rl_coocaa_login).setOnClickListener(new ViewClickListener());
        findViewById(R.id.rl_wechat_login).setOnClickListener(new ViewClickListener());
        findViewById(R.id.rl_qq_login).setOnClickListener(new ViewClickListener());
        findViewById(R.id.rl_weibo_login).setOnClickListener(new ViewClickListener());
        findViewById(R.id.tv_toregister).setOnClickListener(new ViewClickListener());
        findViewById(R.id.tv_user_agreement).setOnClickListener(new ViewClickListener());
    }

    /**
     * Only the login, forgot-password, SMS and close buttons are detached; the third-party,
     * register and agreement views keep their listeners while a request is running.
     */
    private void unbindClickListeners() {
        loginButton.setOnClickListener(null);
        forgetView.setOnClickListener(null);
        smsLoginView.setOnClickListener(null);
        titleRightButton.setOnClickListener(null);
    }

    /**
     * Fills in the saved account, and the saved password unless ISCHECK is false (it defaults to
     * true), then sets focus and listeners. The fields are filled before the text watcher is
     * added, so restoring them here does not clear the password.
     */
    private void initInputs() {
        accountInput.setText(prefs.getString("USER_NAME", ""));
        if (!prefs.getBoolean("ISCHECK", true)) {
            passwordInput.setText("");
        } else {
            passwordInput.setText(prefs.getString("PASSWORD", ""));
        }

        // With no saved account, focus goes to the account field; otherwise it goes to the
        // password field, so the user can type straight away.
        if (StringUtils.isEmpty(accountInput.getText().toString())) {
            accountInput.requestFocus();
        } else {
            passwordInput.requestFocus();
        }

        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Whichever branch runs, the last call sets the password to empty, so any change to
            // the account text leaves the password field blank; this includes the phone number set
            // after a password reset.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (prefs.getString("USER_NAME", "").equals(s.toString())) {
                    passwordInput.setText(prefs.getString("PASSWORD", ""));
                } else {
                    passwordInput.setText("");
                }
                passwordInput.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        passwordInput.setOnEditorActionListener(editorListener);
        bindClickListeners();
    }

    /**
     * Sends each click to one handler by view id; views with unknown ids are ignored.
     */
    class ViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.item_login) {
                doLogin();
            } else if (id == R.id.forget) {
                startForgetPassword();
            } else if (id == R.id.iv_wechat_login || id == R.id.rl_wechat_login) {
                passwordInput.setText("");
                wechatLogin = new WeChatLoginHelper(context);
                wechatLogin.login(false);
            } else if (id == R.id.iv_qq_login || id == R.id.rl_qq_login) {
                passwordInput.setText("");
                thirdPartyLogin = new ThirdPartyLogin(context, "QQ");
                thirdPartyLogin.authorize(false);
                // The QQ flow removes the main listeners until onAuthFailure or a request callback
                // calls bindClickListeners again.
                unbindClickListeners();
            } else if (id == R.id.iv_weibo_login || id == R.id.rl_weibo_login) {
                passwordInput.setText("");
                thirdPartyLogin = new ThirdPartyLogin(context, "SinaWeibo");
                thirdPartyLogin.authorize(false);
                unbindClickListeners();
            } else if (id == R.id.iv_coocaa_login || id == R.id.rl_coocaa_login) {
                passwordInput.setText("");
                Intent intent = new Intent(context, CoocaaLoginActivity.class);
                // Request code 60000 is matched in onActivityResult, which reads the returned
                // account fields and continues as platform 1.
                startActivityForResult(intent, 60000);
            } else if (id == R.id.tv_smsLogin) {
                startSmsLogin();
            } else if (id == R.id.title_btn_right) {
                finishLogin();
            } else if (id == R.id.tv_toregister) {
                startRegister();
            } else if (id == R.id.tv_user_agreement) {
                UiUtils.openUserAgreement(context);
            }
        }
    }

    /**
     * Checks the network, then validates the input. The account is saved as USER_NAME before the
     * request, so it is kept even if the login fails. Listeners are removed after the request
     * starts and come back in its callbacks.
     */
    private void doLogin() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            UiUtils.showToast(LoginActivity.this, R.string.network_check);
            return;
        }
        if (validateInputs()) {
            String account, password;
            account = accountInput.getText().toString();
            password = passwordInput.getText().toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("USER_NAME", account);
            editor.commit();
            loginWithMobile(account,password);
            unbindClickListeners();
        }
    }

    /**
     * Checks in a fixed order: account empty, account not a phone number, password empty, password
     * rule. Only the first failure shows a toast, so for an empty account with an empty password
     * the user sees only the empty-account message.
     */
    private boolean validateInputs() {
        boolean valid = false;
        String account = accountInput.getText().toString();
        String password = passwordInput.getText().toString();
        if (StringUtils.isEmpty(account)) {
            UiUtils.showToast(context, R.string.str_usr_empty);
        } else if (!ValidateUtil.isPhoneNumber(account)) {
            UiUtils.showToast(context, R.string.str_usr_error);
        } else if (StringUtils.isEmpty(password)) {
            UiUtils.showToast(context, R.string.str_pwd_empty);
        } else if (!ValidateUtil.validatePassword(context, passwordInput, false)) {
            UiUtils.showToast(context, R.string.psw_error);
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * If a user is logged in, reports the push registration id before closing. This screen always
     * finishes; when no login has completed, AppManager.finishAll is also called, so backing out
     * without signing in leaves no activity behind.
     */
    private void finishLogin() {
        if (UiUtils.isLoggedIn(UserInfoCenter.getInstance().getUserInfo())) {
            String regId = PushAgent.getInstance(this).getRegistrationId();
            PushTokenReporter.getInstance().reportDeviceToken(6, regId);
        } else {
            Logger.logDebug(TAG, "未登录状态");
        }
        finish();
        if (!loginDone) {
            AppManager.getInstance().finishAll();
        }
    }

    /**
     * Starts HomeActivity only when AppManager reports no existing instance, so an existing home
     * screen is reused rather than stacked.
     */
    private void jumpHome() {
        if (!AppManager.hasActivity(this, HomeActivity.class)) {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Broadcasts login success only when the launching intent carried a non-empty "jumpClassName".
     * All of its extras are forwarded, and setPackage limits delivery to this app.
     */
    private void sendLoginBroadcast() {
        String key = getIntent() == null ? null : getIntent().getStringExtra("jumpClassName");
        if (!TextUtils.isEmpty(key)) {
            Log.d(TAG, "jumpHome.sendBroadcast : com.skyworth.irredkey.ACTION_LoginSuccessNOTIFICATION");
            Intent intent = new Intent("com.skyworth.irredkey.ACTION_LoginSuccessNOTIFICATION");
            intent.putExtras(getIntent().getExtras());
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
    }

    /**
     * An empty openId stops the flow with a toast. Otherwise the platform number is mapped to the
     * server's ext_from name; for example, 3 gives "wechat". Any number outside 1 to 4 keeps the
     * default "weibo".
     */
    @Override
    public void onAuthSuccess(int platform, String openId, String nickName, String avatar) {
        if (!TextUtils.isEmpty(openId)) {
            // platform: 4 weibo, 3 wechat, 2 qq, 1 coocaa
            String platformName = "weibo";
            if (platform == 4) {
                platformName = "weibo";
            } else if (platform == 3) {
                platformName = "wechat";
            } else if (platform == 2) {
                platformName = "qq";
            } else if (platform == 1) {
                platformName = "coocaa";
            }
            loginWithThirdAccount(platformName,openId,nickName,avatar);
        } else {
            ToastUtil.showLong("第三方登录openId返回为空，请稍后再试");
        }
    }

    /**
     * The platform is ignored; failure just puts the click listeners back so the user can try
     * again.
     */
    @Override
    public void onAuthFailure(int platform) {
        bindClickListeners();
    }

    /**
     * Returning true tells the base class the back action has been handled, after finishLogin has
     * closed the screen.
     */
    @Override
    public boolean onBackAction() {
        finishLogin();
        return true;
    }

    /**
     * On each ACTION_DOWN, if isTouchOutsideEditText reports that the touch is outside the focused
     * view, the keyboard is hidden using that view's window token. The event is always passed to
     * super, so normal touch handling goes on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                IBinder token = v.getWindowToken();
                hideKeyboard(token);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Passes the typed account as "mobile" so the register screen can prefill it; result code 1000
     * is handled in onActivityResult.
     */
    public void startRegister() {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("mobile", accountInput.getText().toString());
        startActivityForResult(intent, 1000);
    }

    /**
     * Every finish, including those from finishLogin, uses the slide-down exit animation that
     * matches the slide-up entry set in onStart.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.push_bottom_out);
    }

    /**
     * Continues the flow for each screen opened for a result. 60000 brings third-party account
     * data, 1000 (register) and 1005 (SMS login) rely on a user already stored in UserInfoCenter,
     * and 1001 (password reset) only refills the account. Results other than RESULT_OK are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 60000) {
            if (resultCode == RESULT_OK) {
                String openId = data.getStringExtra("openId");
                String nickName = data.getStringExtra("nickName");
                String avatar = data.getStringExtra("avatar");
                String accessToken = data.getStringExtra("accessToken");
                // The account is stored with platform 1 before onAuthSuccess runs, because
                // loginWithThirdAccount updates the token and id only on a UserInfo that already
                // exists.
                UserInfoCenter.setUserInfo(openId,nickName,avatar,1,accessToken);
                onAuthSuccess(1, openId,nickName,avatar);
            }
        } else if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                UserInfo userInfo = UserInfoCenter.getInstance().getUserInfo();
                if (userInfo != null) {
                    fetchUserProfile(userInfo.getAccessToken(),userInfo.getUserId());
                }
            }
        } else if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                if(data != null){
                    // Setting this text starts the account watcher, which empties the password
                    // field.
                    accountInput.setText(data.getStringExtra("phoneNumber"));
                }
                UiUtils.showToast(context, getResources().getString(R.string.reset_password_success));
            }
        } else if (requestCode == 1005) {
            if (resultCode == RESULT_OK) {
                UserInfo userInfo = UserInfoCenter.getInstance().getUserInfo();
                if (userInfo != null) {
                    fetchUserProfile(userInfo.getAccessToken(),userInfo.getUserId());
                }
            }
        }
    }

    /**
     * Marks the screen active and builds the views, then fills the inputs. If the launch intent
     * has the "REIGSTER_SUCCESS" flag, it goes straight to fetching the profile of the user
     * already held in UserInfoCenter, without asking for input.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setPreCreateOption(false);
        super.onCreate(savedInstanceState);
        isActive = true;
        context=this;
        setContentView(R.layout.activity_login);
        initViews();
        initInputs();

        Intent intent = getIntent();
        if (intent != null) {
            boolean isRegisterSuc = intent.getBooleanExtra("REIGSTER_SUCCESS", false);
            if (isRegisterSuc) {
                UserInfo userInfo = UserInfoCenter.getInstance().getUserInfo();
                if (userInfo != null) {
                    fetchUserProfile(userInfo.getAccessToken(),userInfo.getUserId());
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;
    }

    /**
     * finishLogin runs first, and the key event is then still passed to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            finishLogin();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Sets the slide-up entry animation each time the screen starts.
     */
    @Override
    protected void onStart() {
        super.onStart();
        overridePendingTransition(R.anim.push_bottom_in, 0);
    }

    /**
     * Passes the typed account as "mobile"; request code 1001 leads onActivityResult to refill the
     * account and show a reset-success toast.
     */
    public void startForgetPassword() {
        Intent intent = new Intent(this, ForgetPasswordActivity.class);
        intent.putExtra("mobile", accountInput.getText().toString());
        startActivityForResult(intent, 1001);
    }

    /**
     * Passes the typed account as "mobile"; request code 1005 leads onActivityResult to fetch the
     * profile of the user the SMS screen stored.
     */
    public void startSmsLogin() {
        Intent intent = new Intent(context, SmsLoginActivity.class);
        intent.putExtra("mobile", accountInput.getText().toString());
        startActivityForResult(intent, 1005);
    }

    /**
     * Posts mobile and password as JSON to the passport mobile-login endpoint on a URL signed by
     * SignedRequestParams. A loading dialog shows until either callback runs.
     */
    public void loginWithMobile(final String mobile, final String password) {
        showLoadingWithTitle(context.getString(R.string.str_login_Landing));
        SignedRequestParams request = new SignedRequestParams("https://passport.service.example/v1/account/login/mobile");
        request.setSecret("passport.service.example");
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        ApiClient.postJson(request.buildUrl(), params, new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                Logger.logDebug(TAG, "login onResponse");
                dismissLoading();
                // Listeners are restored as soon as any response arrives, before the code is read,
                // so a failed login leaves the screen usable again.
                bindClickListeners();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    // On code "0", the stored password is cleared. A new UserInfo marked with
                    // third_account 0 replaces the one in UserInfoCenter, together with the token
                    // and hx credentials. The profile fetch then takes over, and an ActivityInfo
                    // event with code 1 is posted on EventBus.
                    if ("0".equals(code)) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("PASSWORD", "");
                        editor.commit();
                        UserInfo userInfo = new UserInfo();
                        String access_token = jsonObject.getString("access_token");
                        userInfo.setAccessToken(access_token);
                        String user_id = jsonObject.getString("user_id");
                        userInfo.setUserId(user_id);
                        userInfo.setThird_account(0);

                        UserInfoCenter center = UserInfoCenter.getInstance();
                        center.setUserInfo(userInfo);
                        center.setmAccessToken(access_token);

                        String hx_account = jsonObject.getString("hx_account");
                        center.hx_account = hx_account;

                        String hx_passwd = jsonObject.getString("hx_passwd");
                        center.hx_passwd = hx_passwd;

                        fetchUserProfile(access_token,user_id);

                        ActivityInfo event = new ActivityInfo();
                        event.code = 1;
                        EventBus.getDefault().post(event);
                    } else if ("403004".equals(code)) {
                        ToastUtil.showShort(getResources().getString(R.string.login_failed) + "," + getResources().getString(R.string.system_time_wrong));
                    } else if ("205003".equals(code)) {
                        showUnregisteredDialog();
                    } else {
                        ToastUtil.showShort(UiUtils.getErrorMessage(context, code));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception error, int id) {
                Logger.logDebug(TAG, "login onError");
                dismissLoading();
                bindClickListeners();
                ToastUtil.showLong(getResources().getString(R.string.network_check));
            }
        });
    }

    /**
     * Exchanges a third-party id for a passport token and user id. Any failure, whether an error
     * code, the time error or a network error, calls UserInfoCenter.logout, so the partly stored
     * third-party user does not stay logged in.
     */
    public void loginWithThirdAccount(String ext_from, String ext_id, String nick_name, String avatar) {
        showLoadingWithTitle(context.getString(R.string.get_userinfo_landing));
        SignedRequestParams request = new SignedRequestParams("https://passport.service.example/v1/account/login/third_account");
        request.setSecret("passport.service.example");

        Map<String, Object> params = new HashMap<>();
        params.put("ext_from", ext_from);
        params.put("ext_id", ext_id);
        params.put("nick_name", nick_name);
        params.put("avatar", avatar);

        ApiClient.postJson(request.buildUrl(), params, new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                Logger.logDebug(TAG, "getUserIdWidthDialog onError: ");
                dismissLoading();
                bindClickListeners();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    if ("0".equals(code)) {
                        String access_token = jsonObject.getString("access_token");
                        String user_id = jsonObject.getString("user_id");
                        UserInfoCenter center = UserInfoCenter.getInstance();
                        // The new token and id go onto the UserInfo already in the center; if
                        // there is none, only the hx credentials are stored before the profile
                        // fetch.
                        UserInfo userInfo = center.getUserInfo();
                        if (userInfo != null) {
                            userInfo.setAccessToken(access_token);
                            userInfo.setUserId(user_id);
                            center.setmAccessToken(access_token);
                        }

                        String hx_account = jsonObject.getString("hx_account");
                        center.hx_account = hx_account;

                        String hx_passwd = jsonObject.getString("hx_passwd");
                        center.hx_passwd = hx_passwd;

                        fetchUserProfile(access_token,user_id);

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("PASSWORD", "");
                        editor.commit();
                    } else if ("403004".equals(code)) {
                        ToastUtil.showLong(getResources().getString(R.string.login_failed) + "," + getResources().getString(R.string.system_time_wrong));
                        UserInfoCenter.getInstance().logout();
                    } else {
                        ToastUtil.showLong(jsonObject.getString("msg"));
                        UserInfoCenter.getInstance().logout();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception error, int id) {
                Logger.logDebug(TAG, "getUserIdWidthDialog onError: ");
                dismissLoading();
                bindClickListeners();
                ToastUtil.showLong(getResources().getString(R.string.network_check));
                UserInfoCenter.getInstance().logout();
            }
        });
    }

    /**
     * Posts the signed "ak" and "uid" parameters to the profile endpoint. Once any parseable
     * response arrives, the sign-in is completed, whether or not the code is "0".
     */
    public void fetchUserProfile(final String access_token,final String user_id) {
        showLoadingWithTitle(context.getString(R.string.get_userinfo_landing));
        SignedRequestParams request = new SignedRequestParams("https://passport.service.example/v1/user/profile/get");
        request.setSecret("passport.service.example");
        request.addParam("ak", access_token);
        request.addParam("uid", user_id);
        ApiClient.postForm(request.buildUrl(), new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                Logger.logDebug(TAG, "getUserInfo onResponse: " + response);
                dismissLoading();
                bindClickListeners();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");

                    // Only fields that come back non-empty overwrite the stored ones, so a blank
                    // server value keeps what the UserInfo already held.
                    UserInfo userInfo = UserInfoCenter.getInstance().getUserInfo();
                    if ("0".equals(code)) {
                        String mobile = jsonObject.optString("mobile");
                        if (!StringUtils.isEmpty(mobile)) {
                            userInfo.setMobile(mobile);
                        }
                        String nick_name = jsonObject.optString("nick_name");
                        if (!StringUtils.isEmpty(nick_name)) {
                            userInfo.setNick_name(nick_name);
                        }

                        String avatar = jsonObject.optString("avatar");
                        if (!StringUtils.isEmpty(avatar)) {
                            userInfo.setAvatar(avatar);
                        }
                        int gender = jsonObject.optInt("gender");
                        if (!StringUtils.isEmpty(gender)) {
                            userInfo.setGender(gender);
                        }
                        String birthday = jsonObject.optString("birthday");
                        if (!StringUtils.isEmpty(birthday)) {
                            userInfo.setBirthday(birthday);
                        }
                        String slogan = jsonObject.optString("slogan");
                        if (!StringUtils.isEmpty(slogan)) {
                            userInfo.setSlogan(slogan);
                        }
                        String idcard = jsonObject.optString("idcard");
                        if (!StringUtils.isEmpty(idcard)) {
                            userInfo.setIdcard(idcard);
                        }

                        String inviteCode = jsonObject.optString("invite_code");
                        if (!StringUtils.isEmpty(inviteCode)) {
                            userInfo.setInviteCode(inviteCode);
                        }
                    }

                    // Reached for every parseable response, not only code "0": auto-login is
                    // turned on and the info saved, then home is shown, the broadcast sent and the
                    // screen closed.
                    UserInfoCenter.getInstance().setAutoLogin(true);
                    UserInfoCenter.getInstance().persistent();
                    UserInfoCenter.getInstance().setSignInfo(null);
                    jumpHome();
                    sendLoginBroadcast();
                    // Must be set before finishLogin, so this close keeps the other activities
                    // open, including the home screen just started.
                    loginDone = true;
                    finishLogin();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception error, int id) {
                Logger.logDebug(TAG, "getUserInfo onError: ");
                // On a network error the user stays on this screen with listeners restored, while
                // the token from the earlier step stays in UserInfoCenter.
                dismissLoading();
                bindClickListeners();
                ToastUtil.showLong(getResources().getString(R.string.network_check));
            }
        });
    }

    /**
     * Built when the server reports the number as unregistered. The "yes" button is labelled
     * cancel and only closes the dialog, and the "no" button is labelled register and opens the
     * register screen prefilled with the typed number.
     */
    public void showUnregisteredDialog() {
        final TipsDialog dialog = new TipsDialog(context, R.style.MyDialog) {

            @Override
            public void onConfirm() {
                dismiss();
            }

            @Override
            public void onCancel() {
                startRegister();
                dismiss();
            }

        };

        int width = (int) getResources().getDimension(R.dimen.DIMEN_868PX);
        dialog.setWindowParams(width, 1.0F);

        dialog.setTitleText(context.getResources().getString(R.string.mobile_cannot_register));
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float density = dm.density;
        // Dividing the pixel dimension by the screen density turns it into a density-independent
        // size; for example, 90 px at density 3.0 gives a size of 30.
        int titleTextSize = (int) (context.getResources().getDimension(R.dimen.DIMEN_60PX) / density);
        dialog.setTitleTextSize(titleTextSize);
        int cancelTextSize = (int) (context.getResources().getDimension(R.dimen.DIMEN_60PX) / density);
        dialog.setYesTextSize(cancelTextSize);
        dialog.setYesText(context.getResources().getString(R.string.cancel_bn));
        dialog.setNoVisibility(View.VISIBLE);
        dialog.setNoText(context.getResources().getString(R.string.register));
        int confirmTextSize = (int) (context.getResources().getDimension(R.dimen.DIMEN_60PX) / density);
        dialog.setNoTextSize(confirmTextSize);
        dialog.setInfoVisibility(View.GONE);
        dialog.show();
    }

}

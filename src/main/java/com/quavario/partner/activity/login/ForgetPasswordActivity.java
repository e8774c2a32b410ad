/*
 * First step of password recovery: the user enters a phone number, asks the server for an SMS
 * captcha, and submits the captcha for checking. A successful send starts a 60-second countdown
 * that keeps the captcha button disabled. A successful check opens
 * ForgetPasswordSetPasswordActivity with the phone, captcha and title under request code 8003.
 * When that screen returns RESULT_OK, this activity either hands the phone number back to its
 * caller or, if started with a mobile extra, logs the user out and opens login. The mobile extra
 * also skips local phone validation, and in reset-password mode it locks the phone field.
 */
package com.quavario.partner.activity.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavario.partner.R;
import com.quavario.partner.app.Logger;
import com.quavario.partner.base2.BaseActivity;
import com.quavario.partner.http.ApiClient;
import com.quavario.partner.http.bean.user.UserInfoCenter;
import com.quavario.partner.http.request.SignedRequestParams;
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

/**
 * 输入手机号和验证码
 *
 */
public class ForgetPasswordActivity extends BaseActivity {

	private EditText phoneEdit;
	private EditText captchaEdit;
	private Button captchaButton;
	private View nextButton;
	private Drawable errorIcon;
	private Drawable successIcon;
	private String TAG = "ForgetPasswordActivity";
	/**
	 * Set in onCreate; the network callbacks use it for toasts and error text.
	 */
	public Context context = null;
	/**
	 * Runs the countdown ticks; onDestroy clears it so no tick runs once the activity is gone.
	 */
	private Handler handler = new Handler();
	/**
	 * Seconds left before another captcha can be requested; each startCountdown resets it to 60.
	 */
	private int countdown = 60;
	/**
	 * Set to the forget string in onCreate, replaced by the intent's title when one is given, and
	 * passed on to the next screen.
	 */
	String title;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_get_captcha:// 获取验证码
				requestCaptcha();
				break;
			case R.id.btn_next:
				goNext();
				break;
			case R.id.title_btn_left:
				close();
				break;
			case R.id.title_btn_right:
				close();
				break;
			default:
				break;
			}
		}
	};

	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Checks run only when a field loses focus, and their results are ignored here.
			if (!hasFocus) {
				switch (v.getId()) {
				case R.id.phone_number:
					validatePhone();
					break;
				case R.id.captcha:
					validateCaptcha();
					break;
				default:
					break;
				}
			}
		}
	};

	// 用户完成并提交时触发
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the done action submits; other actions return false so the framework handles
			// them.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				InputMethodManager inputMethodManager = (InputMethodManager) v
						.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputMethodManager.isActive())
					inputMethodManager.hideSoftInputFromWindow(
							v.getApplicationWindowToken(), 0);

				goNext();
				return true;
			}

			return false;
		}
	};

	private void initViews() {
		nextButton = findViewById(R.id.btn_next);
		phoneEdit = (EditText) findViewById(R.id.phone_number);
		captchaButton = (Button) findViewById(R.id.btn_get_captcha);
		captchaEdit = (EditText) findViewById(R.id.captcha);
		Intent intent = getIntent();
		String mobile = intent.getStringExtra("mobile");
		// With a known mobile, the phone is filled in and focus moves to the captcha field.
		if (!StringUtils.isEmpty(mobile)) {
			phoneEdit.setText(mobile);
			captchaEdit.requestFocus();
		}
		if (!TextUtils.isEmpty(intent.getStringExtra("title"))) {
			title = intent.getStringExtra("title");
			// Reset mode needs a bound mobile; without one the user is told and the screen closes
			// before setTitle runs.
			if (getString(R.string.reset_password_tip).equals(title)) {
				if (TextUtils.isEmpty(mobile)) {
					ToastUtil.showLong("手机号码尚未绑定，暂不支持重置密码!");
					close();
					return;
				}
				//将原登录手机号填充进去
				phoneEdit.setText(mobile);
				// Locked, so the number sent to the server is the bound one.
				phoneEdit.setEnabled(false);
			}
		}

		// title still holds the forget default when the intent gave no title.
		setTitle(title);
	}

	private void bindListeners() {
		captchaButton.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);
		phoneEdit.setOnFocusChangeListener(focusListener);
		captchaEdit.setOnFocusChangeListener(focusListener);
		captchaEdit.setOnEditorActionListener(editorActionListener);
		findViewById(R.id.title_btn_left).setOnClickListener(clickListener);
		findViewById(R.id.title_btn_right).setOnClickListener(clickListener);
	}

	/**
	 * 请求短信验证码
	 */
	private void requestCaptcha() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			UiUtils.showToast(this, R.string.network_check);
		} else if (captchaButton.isEnabled()) {
			if (!validatePhone()) {
				UiUtils.showToast(this, R.string.phone_num_error);
				Log.e(TAG, "PhoneNumber invalid!");
			} else {
				sendCaptchaRequest();
				// The sending toast shows as soon as the request is issued, before any reply.
				UiUtils.showToast(this, R.string.captcha_is_sending);
			}
		}
	}

	/**
	 * 请求获取验证码成功之后，将获取验证码的button disable，开始读秒计时，读秒没到，不可以重新获取验证码
	 */
	private void startCountdown() {
		// Disabled first, so requestCaptcha ignores clicks during the countdown.
		captchaButton.setEnabled(false);
		countdown = 60;
		final String format = getString(R.string.request_captcha_after);
		captchaButton.setText(String.format(format, countdown));

		// Example: the button shows 60 at once, then ticks one second apart show 59 down to 1; the
		// 60th tick reaches 0, enables the button again and restores its text, about 60 seconds
		// after the start.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				countdown--;
				if (countdown != 0) {
					captchaButton.setText(String.format(format, countdown));
					// Reposting the same runnable keeps a single chain of ticks, which onDestroy
					// removes.
					handler.postDelayed(this, 1000);
				} else {
					captchaButton.setEnabled(true);
					captchaButton.setText(R.string.request_captcha);
				}
			}
		}, 1000);
	}

	/**
	 * 发送获取短信验证码的请求。
	 */
	private void sendCaptchaRequest() {
		showLoadingWithTitle(getResources().getString(R.string.captcha_is_sending));
		SignedRequestParams params = new SignedRequestParams(
				"https://passport.app.example/v1/captcha/mobile/send");
		params.setSecret("passport.app.example");

		Map<String, Object> map = new HashMap<>();
		// The phone is sent as typed, without trimming.
		map.put("mobile", phoneEdit.getText().toString());
		map.put("bid", 3);
		ApiClient.postJson(params.buildUrl(), map, new StringCallback() {
			@Override
			public void onResponse(String json, int i) {
				Logger.logDebug(TAG,
						"requestMobileCaptcha onResponse: " + json);
				dismissLoading();

				try {
					JSONObject jobj = new JSONObject(json);
					String code = jobj.getString("code");
					// The reply's code is read as a string: "0" means success, and any other value
					// is turned into a message by UiUtils.getErrorMessage.
					if ("0".equals(code)) {
						UiUtils.showToast(
								context,
								getResources().getString(
										R.string.sms_send_success));
						// The countdown starts only once the server accepts, so a failed send
						// leaves the button usable.
						startCountdown();
					} else {
						// 提示错误信息
						UiUtils.showToast(context, UiUtils.getErrorMessage(context, code));
					}
				} catch (Exception e) {
					// A reply that isn't JSON or has no code only prints a stack trace; the
					// loading dialog was already dismissed above.
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Call call,
						  Exception e, int i) {
				Logger.logDebug(TAG, "requestMobileCaptcha onError");
				dismissLoading();
				ToastUtil.showLong(getResources().getString(R.string.network_check));
			}
		});
	}

	/**
	 * 验证手机号是否有效
	 */
	private boolean validatePhone() {
		Intent intent = ForgetPasswordActivity.this.getIntent();
		//判断是否有原绑定手机号，如果有的话就不检查输入的手机号
		String phone = intent.getStringExtra("mobile");
			// With a bound mobile the field is not checked, and this returns true without changing
			// its icon.
			if (TextUtils.isEmpty(phone)){
				if (!ValidateUtil.isPhoneNumber(phoneEdit.getText().toString())) {
					phoneEdit.setCompoundDrawables(null, null, errorIcon, null);
					return false;
				} else {
					phoneEdit.setCompoundDrawables(null, null, successIcon, null);
				}
			}
		return true;
	}

	/**
	 * 验证验证码是否有效
	 */
	private boolean validateCaptcha() {
		String captcha = captchaEdit.getText().toString();

		// Accepts 4 to 10 characters of any kind; for example "123" fails and "123456" passes.
		if (TextUtils.isEmpty(captcha) || captcha.length() < 4
				|| captcha.length() > 10) {
			captchaEdit.setCompoundDrawables(null, null, errorIcon, null);
			return false;
		} else {
			captchaEdit.setCompoundDrawables(null, null, successIcon, null);
			return true;
		}
	}

	/**
	 * 点击下一步的事件处理
	 */
	private void goNext() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			UiUtils.showToast(this, R.string.network_check);
			return;
		}
		// checkInputs returns 0 when both fields pass, 1 for the phone and 2 for the captcha; the
		// phone is checked first, so when both are wrong only the phone error shows.
		int checkResult = checkInputs();

		switch (checkResult) {
			case 0:// 验证成功
				verifyCaptcha();
				break;
			case 1:// 手机格式、状态错误
				UiUtils.showToast(this, R.string.phone_num_error);
				break;
			case 2:// 验证码格式错误
				UiUtils.showToast(this, R.string.captcha_error);
				break;
			default:
				break;
		}
	}

	/**
	 * 检查输入是否有效
	 */
	@SuppressLint("ShowToast")
	private int checkInputs() {
		if (!validatePhone()) {
			// Focus moves to the first field that fails.
			phoneEdit.requestFocus();
			return 1;
		}
		if (!validateCaptcha()) {
			captchaEdit.requestFocus();
			return 2;
		}

		return 0;
	}

	/**
	 * 向服务器端验证验证码是否有效
	 */
	private void verifyCaptcha() {
		showLoadingWithTitle(getResources().getString(R.string.system_commit_message));
		SignedRequestParams params = new SignedRequestParams(
				"https://passport.app.example/v1/captcha/mobile/validate");
		params.setSecret("passport.app.example");

		Map<String, Object> map = new HashMap<>();
		map.put("mobile", phoneEdit.getText().toString());
		map.put("captcha", captchaEdit.getText().toString());
		map.put("bid", 3);
		ApiClient.postJson(params.buildUrl(), map, new StringCallback() {
			@Override
			public void onResponse(String json, int i) {
				Logger.logDebug(TAG, "verificationCaptcha onResponse: " + json);
				dismissLoading();
				try {
					JSONObject jobj = new JSONObject(json);
					String code = jobj.getString("code");
					if ("0".equals(code)) {
						// On success the flow goes on to the password screen; this activity stays
						// open until that screen's result comes back.
						goToSetPassword();
					} else {
						// 验证码错误
						captchaEdit.requestFocus();
						// 提示错误信息
						UiUtils.showToast(context, UiUtils.getErrorMessage(context, code));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Call call,
						  Exception e, int i) {
				Logger.logDebug(TAG, "verificationCaptcha onError");
				dismissLoading();
				ToastUtil.showLong(getResources().getString(R.string.network_check));
			}
		});
	}

	private void goToSetPassword() {
		String phone = phoneEdit.getText().toString();
		String captcha = captchaEdit.getText().toString();

		Intent intent = new Intent(this, ForgetPasswordSetPasswordActivity.class);
		intent.putExtra("phoneNumber", phone);
		intent.putExtra("captcha", captcha);
		intent.putExtra("title",title);
		// 8003 is the request code matched in onActivityResult.
		startActivityForResult(intent, 8003);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_forget_password);

		title = getString(R.string.forget);
		errorIcon = getResources().getDrawable(R.drawable.validate_err);
		successIcon = getResources().getDrawable(R.drawable.validate_succ);
		// Both icons get the same 20dp square bounds, which setCompoundDrawables needs in order to
		// draw them.
		int len = DensityUtils.dp2px(this, 20.0F);
		Rect rect = new Rect(0, 0, len, len);
		errorIcon.setBounds(rect);
		successIcon.setBounds(rect);

		// initViews must run before bindListeners, which uses the views it finds; if initViews has
		// already called close, the listeners are still bound.
		initViews();
		bindListeners();
	}

	@Override
	public boolean handleBackToHome() {
		close();
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			// A touch-down outside the focused field hides the keyboard, and the event is still
			// dispatched normally below.
			if (isTouchOutsideEditText(v, ev)) {
				// 隐藏输入法
				hideKeyboard(v.getWindowToken());
			}

		}

		return super.dispatchTouchEvent(ev);
	}

	public void close() {
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 8003) {
				// A null result intent is replaced so the phone number can be added to it.
				if (data == null)
					data = new Intent();

				Intent intent = ForgetPasswordActivity.this.getIntent();
				String phone = intent.getStringExtra("mobile");
				// Without a bound mobile the caller gets the phone number back; with one, the
				// account's password was reset, so the session is ended and login opened.
				if (TextUtils.isEmpty(phone)) {
					data.putExtra("phoneNumber", phoneEdit.getText()
							.toString());
					setResult(RESULT_OK, data);
					close();
				} else {
					UserInfoCenter.getInstance().logout();
					UiUtils.goToLogin(context);
				}

			}
		}
	}

	@Override
	protected void onDestroy() {
		// Removes pending countdown ticks before destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}

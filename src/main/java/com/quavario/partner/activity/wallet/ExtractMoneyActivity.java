/*
 * Lets the partner ask to withdraw money from the wallet balance. The balance arrives as an int
 * extra, "total_money". Every edit of the amount field is checked for format, for the 1 to 20000
 * range and against the balance, and only an entry that passes all checks enables the submit
 * button and is stored in amount. Submitting posts that amount in hundredths. On success a success
 * view replaces the form, and after 1.5 seconds the screen returns RESULT_OK and closes, which the
 * caller uses to reload its balance.
 */
package com.quavario.partner.activity.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhy.http.okhttp.callback.StringCallback;
import okhttp3.Call;
import com.umeng.analytics.MobclickAgent;
import com.quavario.partner.R;
import com.quavario.partner.app.Logger;
import com.quavario.partner.base2.BaseTitleActivity;
import com.quavario.partner.data.OrderDetailConstant;
import com.quavario.partner.data.WalletResp;
import com.quavario.partner.http.ApiClient;
import com.quavario.partner.http.bean.user.UserInfoCenter;
import com.quavario.partner.http.request.SignedRequestParams;
import com.quavario.partner.utils.common.PriceUtil;
import com.quavario.partner.utils.common.ToastUtil;
import com.quavario.partner.utils.ui.UiUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 提现
 */
public class ExtractMoneyActivity extends BaseTitleActivity {

	/**
	 * Bounds in yuan used by the text watcher. The tip messages repeat these numbers as fixed
	 * text, so a change here needs the matching message changed too.
	 */
	private static float minAmount = 1f;
	private static float maxAmount = 20000f;
	private TextView successView;
	private LinearLayout container;
	private EditText amountInput;
	private TextView balanceView;
	private TextView moneyTipView;
	private Button submitButton;

	/**
	 * Holds the last amount that passed every check. An invalid edit disables the button but
	 * leaves the previous value here.
	 */
	private float amount = 0f;
	/**
	 * Stays 0 when the extra is missing or cannot be parsed, so any amount of 1 or more then fails
	 * the balance check.
	 */
	private float balance = 0f;
	private Context context;
	private Handler handler;
	
	private void updateTip(String message){
		// With an empty message only the base string resource shows; otherwise the message is
		// appended in red through an HTML font tag.
		String content = "";
		if(!TextUtils.isEmpty(message)){
			content = String.format("<font color='#C02240'>%s</font>", message);
		}
		moneyTipView.setText(Html.fromHtml(getResources().getString(R.string.wallet_extract_moeny_tv) + content));
	}
	
	private void initListeners() {
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setConsumeNextTouch(true);
				// Both the error and response callbacks of submitRequest dismiss this loading
				// dialog.
				showLoadingWithTitle("正在提交申请....");
				submitRequest();
				Map<String,Float> map = new HashMap<String, Float>();
				map.put("sum", amount * 100);
				MobclickAgent.onEvent(context, "page_withdraw_getcash");
			}
		});
		InputFilter[] filters = {new DecimalInputFilter()};
		amountInput.setFilters(filters);
		amountInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Clearing the field clears the tip and disables the button, but amount keeps its
				// old value.
				if (TextUtils.isEmpty(s)) {
					updateTip("");
					submitButton.setEnabled(false);
					return;
				} else {
					
					 if (s.toString().contains(".")) { //是小数
						// A decimal whose integer part starts with 0 and has more than one digit
						// is rejected, such as 00.5 or 01.5. 0.5 passes here and is later refused
						// as below the 1 minimum.
						if(s.toString().startsWith("0") && s.toString().substring(0, s.toString().indexOf(".")).length() > 1){
							updateTip("(请输入正确的金额!)");
							submitButton.setEnabled(false);
							return;
						}
						// Counts the digits after the first dot: 1.234 has three and is rejected,
						// while 1.23 passes.
						if (s.toString().substring(s.toString().indexOf(".") + 1).length() > 2) {
							updateTip("(最多支持两位小数!)");
							submitButton.setEnabled(false);
							return;
						}
						else if (s.toString().trim().startsWith(".") || s.toString().trim().endsWith(".")) {
							updateTip("(请输入正确的金额!)");
							submitButton.setEnabled(false);
							return;
						}
					} else { //不是小数
						// A whole number with a leading zero: a lone 0 just disables the button,
						// while 05 is rewritten to 5 with the cursor at the end.
						if (s.toString().startsWith("0")) {
							if(s.toString().length() == 1){
								updateTip("");
								submitButton.setEnabled(false);
								return;
							}
							String money = s.toString().substring(1);
							// setText checks the amount again and sets the button and tip last.
							submitButton.setEnabled("0".equals(money) ? false : true);
							amountInput.setText(money);
							amountInput.setSelection(money.length());
							return;
						}
					}
					try {
						// The order of checks decides which tip shows: 30000 with a balance of 100
						// reports the 20000 limit, not the shortfall.
						float input = Float.parseFloat(s.toString().trim());
						

						if (input > maxAmount) {
							submitButton.setEnabled(false);
							updateTip("(提现金额不能大于20000元~)");
							return;
						}
						
						if (input < minAmount) {
							updateTip("(提现金额不能小于1元~)");
							submitButton.setEnabled(false);
							return;
						}
						// Compared in yuan: with a balance of 50.5, an input of 50.6 is refused
						// and 50.5 is accepted.
						if (input > balance) {
							updateTip("(可用余额不足~)");
							submitButton.setEnabled(false);
							return;
						}
						updateTip("");
						amount = input;
						submitButton.setEnabled(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void submitRequest() {
		SignedRequestParams params = new SignedRequestParams("https://api.example/wallet/client/getcash");
		Map<String,Object> body = new HashMap<String, Object>();
		body.put("partner_type", UserInfoCenter.getInstance().getUserInfo().getRoleId());
		body.put("partner_id", UserInfoCenter.getInstance().getUserInfo().getFlagshipStoreId());
		// Sent in hundredths, so 12.34 becomes 1234. Math.round takes the nearest whole value of
		// the float product instead of cutting off its fraction.
		body.put("money", Math.round(amount*100));
		
		Logger.logDebug("ExtractMoneyActivity", params.buildUrl());
		
		ApiClient.postJson(params.buildUrl(),body,new StringCallback() {
					
					@Override
					public void onError(Call call, Exception e, int id) {
						dismissLoading();
						Logger.logDebug("ExtractMoneyActivity", "onError:->"+e.getMessage());
						ToastUtil.showShort("网络异常,请稍后再试!");
					}
					
					@Override
					public void onResponse(String response, int id) {
						dismissLoading();
						if(!TextUtils.isEmpty(response)){
							WalletResp resp = ApiClient.parseJson(response, WalletResp.class);
							if(resp != null){
								switch (resp.code) {
								case 0:
									// Created only on success, so onDestroy has something to
									// cancel only when a delayed close is pending.
									handler = new Handler();
									container.setVisibility(View.GONE);
									successView.setVisibility(View.VISIBLE);
									setTitle("提现成功");
									// WalletActivity starts this screen with request code 1 and
									// reloads its balance only for that code with RESULT_OK.
									handler.postDelayed(new Runnable() {
										
										@Override
										public void run() {
											setResult(RESULT_OK);
											finish();
										}
									}, 1500);
									break;
								// The loading dialog is already dismissed here; any other code
								// shows the server's message as a toast.
								case OrderDetailConstant.CODE_INVALID_TOKEN:
									//登陆过期,重新登陆
									UiUtils.handleLoginExpired(context);
									break;
								default:
									ToastUtil.showShort(resp.msg);
									break;
								}
							}else{
								ToastUtil.showShort("系统繁忙,请稍后再试!");
							}
						}else{
							ToastUtil.showShort("系统繁忙,请稍后再试!");
						}
						Logger.logDebug("ExtractMoneyActivity", "onResponse:->"+response);
					}
				});
	}
	
	private void loadBalanceFromIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			// -1 marks a missing extra; 0 is a valid value and leaves no money to withdraw.
			int money = intent.getIntExtra("total_money",-1);
			if(money == -1){
				ToastUtil.showShort("获取余额信息失败");
			}else{
				try {
					// The int is turned into a string by PriceUtil.formatPrice and parsed back as
					// a float. If that throws, balance is set back to 0.
					balance = Float.parseFloat(PriceUtil.formatPrice(money));
					balanceView.setText(getResources().getString(R.string.wallet_has_money_tv) + "\u00a5 " + balance);
				} catch (Exception e) {
					ToastUtil.showShort("获取余额信息失败!");
					balance = 0f;
				}
			}
		}
	}

	private void initViews() {
		container = (LinearLayout) findViewById(R.id.extract_layout_container);
		successView = (TextView) findViewById(R.id.extract_success_layout_tv);
		moneyTipView = (TextView) findViewById(R.id.wallet_extract_moeny_tv);
		amountInput = (EditText) findViewById(R.id.wallet_extract_input_edit);
		balanceView = (TextView) findViewById(R.id.wallet_has_money_tv);
		submitButton = (Button) findViewById(R.id.wallet_extract_submit_btn);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_extract_money);
		setTitle("提现");
		// Views, balance and listeners are set up only when checkLoginOrRedirect returns true, and
		// initViews must run first because the other two use the views.
		if(checkLoginOrRedirect(ExtractMoneyActivity.class)){
			initViews();
			loadBalanceFromIntent();
			initListeners();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(handler != null){
			// Drops the pending delayed close, so setResult and finish do not run after the
			// activity is destroyed.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent comes first so that getIntent returns the new extras. An amount already typed
		// is not checked against the new balance until it is edited again.
		setIntent(intent);
		loadBalanceFromIntent();
	}

}

/*
 * Shows the partner's wallet balance and total withdrawn, and sends the withdraw button through a
 * binding check first. requestBalance posts the partner's role and store ids, and handleBalance
 * fills both labels and keeps the raw balance in totalMoney. The withdraw tap calls
 * checkBindingStatus, which opens either the withdrawal screen with totalMoney or the binding
 * screen. When the withdrawal screen returns RESULT_OK, onActivityResult reloads the balance, and
 * the title bar's right text opens the history list.
 */
package com.quavario.partner.activity.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zhy.http.okhttp.callback.StringCallback;
import okhttp3.Call;
import com.umeng.analytics.MobclickAgent;
import com.quavario.partner.R;
import com.quavario.partner.activity.finance.FinanceLoginHelper;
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
import com.quavario.partner.view.LoadTipsView;

/**
 * 钱包首页
 */
public class WalletActivity extends BaseTitleActivity {

	/**
	 * Raw balance from the server, formatted with PriceUtil for display but passed unformatted to
	 * ExtractMoneyActivity. It stays 0 if no balance has loaded, so that screen then sees a zero
	 * balance rather than its missing-value marker of -1.
	 */
	private int totalMoney;
	private LoadTipsView loadTips;
	private TextView totalExtractView,balanceView;
	private Context context;
	private Button submitButton;
	

	/**
	 * Ignores both arguments: every network failure shows the same tip, and tapping it calls
	 * refreshBalance.
	 */
	private void showNetworkError(Exception e,int id) {
		loadTips.setVisibility(View.VISIBLE);
		loadTips.showTips("网络异常,请稍后再试!", 1);
	}
	private void handleBalance(String response,int id) {
		Logger.logDebug("WalletActivity", response.toString());
		if(TextUtils.isEmpty(response)){
			loadTips.setVisibility(View.VISIBLE);
			loadTips.showTips("查询余额失败,请点击重试!", 2);
		}else{
			WalletResp resp = ApiClient.parseJson(response, WalletResp.class);
			if(null != resp){
				// On code 0 an empty formatted string is shown as 0. An expired login here opens
				// FinanceLoginHelper's relogin dialog, while the binding check uses
				// UiUtils.handleLoginExpired.
				if(resp.code == 0){
					loadTips.setVisibility(View.GONE);
					totalMoney = resp.total_money;
					String total = PriceUtil.formatPrice(totalMoney);
					balanceView.setText(String.format(context.getResources().getString(R.string.wallet_balance_tv), TextUtils.isEmpty(total) ? "0" : total));
					String totalExtract = PriceUtil.formatPrice(resp.getcash_total);
					totalExtractView.setText(String.format(context.getResources().getString(R.string.wallet_total_extract_tv), TextUtils.isEmpty(totalExtract) ? "0" : totalExtract));
				}else if(resp.code == OrderDetailConstant.CODE_INVALID_TOKEN){
					// 重新登录
					FinanceLoginHelper.getInstance().showReloginDialog(WalletActivity.this,WalletActivity.class);
				}else{
					loadTips.setVisibility(View.VISIBLE);
					loadTips.showTips("查询余额失败,请点击重试!", 2);
				}
			}else{
				loadTips.setVisibility(View.VISIBLE);
				loadTips.showTips("查询余额失败,请点击重试!", 2);
			}
	    }
	}

	private void initViews() {
		balanceView = (TextView) findViewById(R.id.wallet_money_tv);
		loadTips = (LoadTipsView) findViewById(R.id.wallet_request_result);
		totalExtractView = (TextView) findViewById(R.id.wallet_total_extract_tv);
		submitButton = (Button) findViewById(R.id.wallet_submit_btn);
		// Returns the view set up by setRightText, which onCreate calls before initViews.
		TextView right = (TextView) getRightText();
		right.setTextSize(16);
		right.setTextColor(getResources().getColor(R.color.text_black_333333));
	}


	private void refreshBalance() {
		// The tips view is put into its loading state before the request, and only a successful
		// reply in handleBalance hides it again.
		loadTips.setVisibility(View.VISIBLE);
		loadTips.setLoadTipsIV(0);
		requestBalance();
	}

	private void requestBalance() {
		SignedRequestParams params = new SignedRequestParams("https://api.example/wallet/client/total/money");
		params.addParam("partner_type", UserInfoCenter.getInstance().getUserInfo().getRoleId());
		params.addParam("partner_id", UserInfoCenter.getInstance().getUserInfo().getFlagshipStoreId());
		
		Logger.logDebug("WalletActivity", params.buildUrl());
		
		ApiClient.postForm(params.buildUrl(),
				new StringCallback() {

					@Override
					public void onError(Call call, Exception e, int id) {
						showNetworkError(e, id);
					}

					@Override
					public void onResponse(String response, int id) {
						handleBalance(response, id);
					}
				});
	}

	private void setClickListeners() {
		getRightText().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setConsumeNextTouch(true);
				// Started without a result, so coming back from the history list never reloads the
				// balance.
				WalletActivity.this.startActivity(new Intent(WalletActivity.this,ExtractDetailActivity.class));//提现明细
				MobclickAgent.onEvent(context, "page_wallet_getcashdetail");
			}
		});
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setConsumeNextTouch(true);
				MobclickAgent.onEvent(context, "page_walelt_getcash");
				// The withdraw tap never opens a screen directly; the server's binding reply
				// decides which one opens.
				checkBindingStatus();
			}
		});
		
		loadTips.setLoadTipsOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setConsumeNextTouch(true);
				refreshBalance();
			}
		});
	}

	private void checkBindingStatus() {
		SignedRequestParams params = new SignedRequestParams("https://api.example/authorize/client/check/partner/openid");
		params.addParam("partner_type", UserInfoCenter.getInstance().getUserInfo().getRoleId());
		params.addParam("partner_id", UserInfoCenter.getInstance().getUserInfo().getFlagshipStoreId());
		
		ApiClient.postForm(params.buildUrl(),new StringCallback() {
					
					@Override
					public void onError(Call call, Exception e, int id) {
						ToastUtil.showShort("网络异常,请稍后再试!");
					}
					
					@Override
					public void onResponse(String response, int id) {
						if(TextUtils.isEmpty(response)){
							ToastUtil.showShort("跳转页面失败,请稍后重试!");
						}else{
							WalletResp resp = ApiClient.parseJson(response, WalletResp.class);
							if(resp == null){
								ToastUtil.showShort("跳转页面失败,请稍后重试!");
							}else{
								if(resp.code == 0){
									// check 1 opens the withdrawal screen with request code 1 and
									// the current totalMoney, and check 2 opens the binding screen
									// with code 2. Any other check value does nothing.
									if(resp.check == 1){
										//已绑定,跳转提现页面
										Intent intent = new Intent(WalletActivity.this,ExtractMoneyActivity.class);
										intent.putExtra("total_money", totalMoney);
										startActivityForResult(intent,1);
									}else if(resp.check == 2){
										//未绑定,跳转绑定页面
										Intent intent = new Intent(WalletActivity.this,WalletBindingActivity.class);
										startActivityForResult(intent, 2);
									}
								}else if(resp.code == OrderDetailConstant.CODE_INVALID_TOKEN){
									//登陆过期,重新登陆
									UiUtils.handleLoginExpired(context);
								}else{
									ToastUtil.showShort(resp.msg);
								}
							}
						}
					}
				});
	}
	@Override
	public void setConsumeNextTouch(boolean isConsumeNextTouch) {
		super.setConsumeNextTouch(isConsumeNextTouch);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with RESULT_OK reloads the balance, so coming back from the binding
		// screen with code 2 leaves it unchanged.
		if(resultCode == RESULT_OK){
			// 只有提现成功后刷新余额
			switch (requestCode) {
			case 1:
				refreshBalance();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_wallet);
		setTitle("钱包");
		setRightText("提现明细");
		// The title and right text are set before this guard, so they appear even when
		// checkLoginOrRedirect returns false and the views are never set up.
		if(checkLoginOrRedirect(WalletActivity.class)){
			initViews();
			refreshBalance();
			setClickListeners();
		}
	}
}

/*
 * Shows the signed-in partner's withdrawal history as a paged list with pull-to-refresh and
 * load-more. requestExtractList fetches pages of ten, and each reply goes to showResult, showError
 * or showNetworkError, which show or hide the tips view and fill the adapter. The gesture
 * callbacks and the response handlers share three fields. pageIndex is the page last asked for,
 * isRefresh decides whether a result replaces or extends the list and where errors appear, and
 * hasMore gates further load-more requests. The handlers read these flags when a response arrives,
 * not when its request is sent.
 */
package com.quavario.partner.activity.wallet;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.StringCallback;
import okhttp3.Call;
import com.liaoinstan.springview.a.c;
import com.liaoinstan.springview.a.d;
import com.liaoinstan.springview.widget.SpringView;
import com.quavario.partner.R;
import com.quavario.partner.activity.wallet.extract.ExtractRecordAdapter;
import com.quavario.partner.app.Logger;
import com.quavario.partner.base2.BaseTitleActivity;
import com.quavario.partner.data.OrderDetailConstant;
import com.quavario.partner.data.WalletResp;
import com.quavario.partner.http.ApiClient;
import com.quavario.partner.http.bean.user.UserInfoCenter;
import com.quavario.partner.http.request.SignedRequestParams;
import com.quavario.partner.utils.common.ToastUtil;
import com.quavario.partner.utils.ui.UiUtils;
import com.quavario.partner.view.LoadTipsView;

/**
 * 钱包提现明细
 */
public class ExtractDetailActivity extends BaseTitleActivity {

	private LoadTipsView loadTips;
	private SpringView springView;
	private ListView listView;
	private ExtractRecordAdapter adapter;
	/**
	 * Rises by one per load-more. showError steps it back when a load-more fails, so the next pull
	 * asks for the same page again: if page 2 fails it drops to 1, and the next pull requests 2.
	 */
	private int pageIndex = 0;
	private boolean isRefresh = true;

	private boolean hasMore = true;
	private void loadPage(int index){
		requestExtractList(index);
	}
	private void requestExtractList(final int index) {
		SignedRequestParams params = new SignedRequestParams("https://api.example/wallet/client/getcash/list");
		// Negative indexes are sent as page 0.
		params.addParam("page_index", index < 0 ? 0 : index);
		// Must match the 10 in showResult's size check, which treats a shorter page as the last
		// one.
		params.addParam("page_size", 10);
		params.addParam("partner_type", UserInfoCenter.getInstance().getUserInfo().getRoleId());
		params.addParam("partner_id", UserInfoCenter.getInstance().getUserInfo().getFlagshipStoreId());
		
		Logger.logDebug("ExtractDetailActivity", params.buildUrl());
		
		ApiClient.postForm(params.buildUrl(),
				new StringCallback() {

					@Override
					public void onError(Call call, Exception e, int id) {
						showNetworkError(id, "网络异常,请检查后重试!");
					}

					@Override
					public void onResponse(String response, int id) {
						// Three failure paths reach showError with different codes: an empty body
						// gives 1001, a body Gson cannot turn into a WalletResp gives 1002, and a
						// parsed reply with a nonzero code passes on the server's own code and
						// message.
						if(!TextUtils.isEmpty(response)){
							Log.d("ExtractDetailActivity", "onResponse: "+response);
							try {
								WalletResp resp = new Gson().fromJson(response,WalletResp.class);
								if(null == resp){
									showError(1002, "加载失败,点击重试!");
								}else{
									if(resp.code == 0){
										showResult(resp);
									}else{
										showError(resp.code, resp.msg);
									}
								}
								
							} catch (Exception e) {
								showError(1002, "加载失败,点击重试!");
							}
						}else{
							showError(1001, "加载失败,点击重试!");
						}
					}
				});
	}
	
	private void setListeners() {
		springView.setListener(new SpringView.b() {
			
			// 下拉刷新
			@Override
			public void a() {
				// Resetting all three fields together restarts paging and lets load-more work
				// again after an earlier end was reached.
				isRefresh = true;
				hasMore = true;
				pageIndex = 0;
				loadPage(pageIndex);
			}
			
			// 上拉加载更多
			@Override
			public void b() {
				isRefresh = false;
				// Once hasMore is false, no request is sent until a refresh or a tap on the tips
				// view resets it.
				if(hasMore){
					pageIndex++;
					loadPage(pageIndex);
				}else{
					springView.a();
					ToastUtil.showShort("没有更多数据啦!");
				}
			}
		});
		
		loadTips.setLoadTipsOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same reset as a pull-down refresh, but the tips view is also put back into view
				// while the first page loads.
				pageIndex = 0;
				hasMore = true;
				isRefresh = true;
				loadTips.setVisibility(View.VISIBLE);
				loadTips.setLoadTipsIV(0);
				loadPage(pageIndex);
			}
		});
	}
	private void initData() {
		adapter = new ExtractRecordAdapter(ExtractDetailActivity.this);
		listView.setAdapter(adapter);
		pageIndex = 0;
		loadPage(pageIndex);
	}
	private void initViews() {
		loadTips = (LoadTipsView) findViewById(R.id.extract_detail_request_result);
		springView = (SpringView) findViewById(R.id.extract_detail_result_springview);
		listView = (ListView) findViewById(R.id.extract_detail_result_listview);
		
		springView.setType(SpringView.Type.FOLLOW);
		springView.setHeader(new d(this));
		springView.setFooter(new c(this));
		loadTips.setVisibility(View.VISIBLE);
         loadTips.setLoadTipsIV(0);
	}

    public void showError(int code,String msg){
        springView.a();
        // The expired-login handler runs first, and the error is then still shown like any other.
        if (code == OrderDetailConstant.CODE_INVALID_TOKEN) {
            UiUtils.handleLoginExpired(ExtractDetailActivity.this);
        }
        // On a refresh the tips view shows the message with the code appended, such as the
        // load-failed text followed by 1001. On a load-more the list stays in place and only a
        // toast shows the message.
        if(isRefresh){
            loadTips.setVisibility(View.VISIBLE);
            loadTips.showTips(msg+code, 2);
        }else{
            pageIndex--;
            loadTips.setVisibility(View.GONE);
            ToastUtil.showShort(msg);
        }
    }
    public void showResult(WalletResp resp){
        springView.a();
        if(null != resp.data && resp.data.size() != 0){
            if (resp.code == OrderDetailConstant.CODE_INVALID_TOKEN) {
                UiUtils.handleLoginExpired(ExtractDetailActivity.this);
            } else {
                loadTips.setVisibility(View.GONE);
            }
            // has_more of 1 keeps paging on, and 2 or fewer than ten rows ends it. Any other value
            // with a full page leaves hasMore as it was: has_more 0 with 7 rows sets it false, and
            // with 10 rows leaves it unchanged.
            if(1 == resp.has_more){
                hasMore = true;
            }else if(2 == resp.has_more || resp.data.size() < 10){
                hasMore = false;
            }
            if(isRefresh){
                adapter.replaceItems(resp.data);
            }else{
                adapter.appendItems(resp.data);
            }
        }else{
            // Empty or missing data marks the end on a load-more, but on a refresh it puts the
            // empty-state message in the tips view.
            if(!isRefresh){
                hasMore = false;
                loadTips.setVisibility(View.GONE);
                ToastUtil.showShort("没有更多数据啦!");
            }else{
                loadTips.setVisibility(View.VISIBLE);
                loadTips.showTips("暂未查询到提现信息", 2);
            }
        }
    }

    public void showNetworkError(int code, String msg) {
        // Unlike showError, this ignores isRefresh, never steps pageIndex back, and always covers
        // the list with the tips view.
        springView.a();
           loadTips.setVisibility(View.VISIBLE);
           loadTips.showTips(msg+code, 1);
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_extract_detail);
		setTitle("提现明细");
		// Views, adapter and listeners are set up only when checkLoginOrRedirect returns true, and
		// in this order because initData and setListeners use the views. Otherwise the fields stay
		// null and no request is made.
		if(checkLoginOrRedirect(ExtractDetailActivity.class)){
			initViews();
			initData();
			setListeners();
		}
	}
}

/*
 * Lists the customers of the signed-in partner store one page at a time, with pull-to-refresh,
 * load-more, a retry tip and a call dialog for a row's phone number. onCreate builds everything
 * only when the login check passes. requestPage passes a zero-based page to fetchCustomers. Its
 * callback sends empty or unparsable bodies and non-zero codes to showError, network failures to
 * showLoadFailure, and successes through onQuerySuccess to handleResponse. The listeners and
 * handlers share isRefresh, hasMore and pageIndex: refresh and retry reset them, load-more
 * advances the page, and handleResponse decides whether rows replace or extend the list and
 * whether paging has ended.
 */
package com.quavario.partner.activity.customer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.zhy.http.okhttp.callback.StringCallback;
import okhttp3.Call;
import com.liaoinstan.springview.a.c;
import com.liaoinstan.springview.a.d;
import com.liaoinstan.springview.widget.SpringView;
import com.umeng.analytics.MobclickAgent;
import com.quavario.partner.R;
import com.quavario.partner.activity.customer.adapter.CustomerListAdapter;
import com.quavario.partner.activity.finance.FinanceLoginHelper;
import com.quavario.partner.app.Logger;
import com.quavario.partner.base2.BaseTitleActivity;
import com.quavario.partner.data.CustomerResp;
import com.quavario.partner.data.OrderDetailConstant;
import com.quavario.partner.dialog.CallDialog;
import com.quavario.partner.http.ApiClient;
import com.quavario.partner.http.bean.user.UserInfoCenter;
import com.quavario.partner.http.request.SignedRequestParams;
import com.quavario.partner.utils.common.ToastUtil;
import com.quavario.partner.utils.ui.UiUtils;
import com.quavario.partner.view.LoadTipsView;

import java.util.HashMap;

/**
 * 客户管理-客户列表
 */

public class CustomerManagerActivity extends BaseTitleActivity implements CustomerListAdapter.OnPhoneClickListener {
    private ListView customerListView;
    private SpringView springView;
    private CustomerListAdapter adapter;
    private LoadTipsView loadTips;
    private CallDialog callDialog;

    /**
     * True for the first load, pull-to-refresh and retry, where rows replace the list and failures
     * show in the tip. False for load-more, where rows are appended and failures only show a
     * toast.
     */
    private boolean isRefresh = true;
    private boolean hasMore = true;
    /**
     * The zero-based page last requested. Load-more increments it before the request, and
     * showLoadFailure steps it back.
     */
    private int pageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_manager_list_activity);
        setTitle("客户列表");

        // When the check fails, no views, adapter or listeners are set up.
        if (checkLoginOrRedirect(CustomerManagerActivity.class)) {
            initViews();

            // 初始化数据
            initData();

            // 设置事件监听器
            setListeners();
        }
    }

    private void initViews() {
        // 初始化View
        customerListView = (ListView) findViewById(R.id.customer_listview);
        springView = (SpringView) findViewById(R.id.springview);
        loadTips = (LoadTipsView) findViewById(R.id.request_result_tv);

        // 设置上拉加载和下拉刷新控件属性
        springView.setType(SpringView.Type.FOLLOW);
        springView.setHeader(new d(this));
        springView.setFooter(new c(this));

        // The tip is shown before the first request, and handleResponse hides it again when rows
        // arrive.
        loadTips.setVisibility(View.VISIBLE);
        loadTips.setLoadTipsIV(0);
    }

    private void initData() {
        adapter = new CustomerListAdapter(this);
        callDialog = new CallDialog(this, "CustomerManager");
        customerListView.setAdapter(adapter);
        pageIndex = 0;
        requestPage(pageIndex);
    }

    private void fetchCustomers(int page) {
        SignedRequestParams params = new SignedRequestParams("https://partner.shop.example/clientstatis/client/list/get");
        params.addParam("partner_type", UserInfoCenter.getInstance().getUserInfo().getRoleId());
        params.addParam("partner_id", UserInfoCenter.getInstance().getUserInfo().getFlagshipStoreId());
        params.addParam("page_index", page);
        // The fixed size of 10 matches the "< 10" end-of-data check in handleResponse.
        params.addParam("page_size", 10);
        Logger.logDebug("CustomerManagerActivity", params.buildUrl());
        ApiClient.postForm(params.buildUrl(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                showLoadFailure(id, "网络异常,请检查后重试!");
            }

            @Override
            public void onResponse(String response, int id) {
                Logger.logDebug("CustomerManagerActivity", response);
                // Empty bodies and unparsable JSON get the local codes 1001 and 1002, which
                // showError appends to the tip text. A non-zero server code is passed on with the
                // server's own message.
                if (TextUtils.isEmpty(response)) {
                    showError(1001, "没有查询到信息!");
                    return;
                }
                CustomerResp customerRsp = ApiClient.parseJson(response, CustomerResp.class);
                if (null != customerRsp) {
                    if (customerRsp.code == 0) {
                        onQuerySuccess(customerRsp);
                    } else {
                        showError(customerRsp.code, customerRsp.msg);
                    }
                } else {
                    showError(1002, "数据解析失败!");
                }
            }
        });
    }

    private void setListeners() {
        adapter.setPhoneListener(this);
        springView.setListener(new SpringView.b() {
            @Override
            public void a() {
                // Refresh restarts from page 0 and allows load-more again, whatever the last page
                // reported.
                isRefresh = true;
                hasMore = true;
                pageIndex = 0;
                requestPage(pageIndex);
            }

            @Override
            public void b() {
                // Cleared before the hasMore check, so it stays false until the next refresh or
                // retry, even when no request is sent.
                isRefresh = false;
                if (hasMore) {
                    pageIndex++;
                    requestPage(pageIndex);
                } else {
                    springView.a();
                    ToastUtil.showShort("没有更多数据啦!");
                }
            }
        });
        loadTips.setLoadTipsOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageIndex = 0;
                hasMore = true;
                isRefresh = true;
                loadTips.setVisibility(View.VISIBLE);
                loadTips.setLoadTipsIV(0);
                requestPage(pageIndex);
            }
        });
    }

    public void showError(int code, String msg) {
        if (springView != null) {
            springView.a();
        }
        // A token-expired code is handed to UiUtils.handleLoginExpired, and the tip still shows
        // the message afterwards.
        if (OrderDetailConstant.CODE_INVALID_TOKEN == code) {
            UiUtils.handleLoginExpired(this);
        }
        // The code is appended to the message, so "没有查询到信息!" with code 1001 shows "没有查询到信息!1001".
        // Unlike showLoadFailure, this method does not step pageIndex back.
        loadTips.setVisibility(View.VISIBLE);
        loadTips.showTips(msg + code, 2);
    }

    public void onQuerySuccess(CustomerResp customerRsp) {
        handleResponse(customerRsp);
    }

    @Override
    public void onPhoneClick(String phone) {
        // A phone value equal to "未知" gets a toast instead of the dialog.
        if (phone.equals("未知")) {
            ToastUtil.showShort("联系方式未知");
        } else {
            // A tap while the dialog is already showing is ignored, so the analytics event is
            // recorded once for each opening.
            if (callDialog != null && !callDialog.isShowing()) {
                HashMap<String, String> map = new HashMap<>();
                map.put("page_type", "CustomerManager");
                MobclickAgent.onEvent(this, "page_tel", map);

                callDialog.setPhoneNumber(phone).show();
            }
        }
    }

    private void handleResponse(CustomerResp customerRsp) {
        springView.a();
        // A missing or empty page during load-more ends paging and hides the tip. During a refresh
        // it means there are no customers, and the tip says so. Both cases return before the
        // adapter is touched, so the rows already shown stay.
        if (customerRsp.data == null || customerRsp.data.size() == 0) {
            if (!isRefresh) {
                hasMore = false;
                loadTips.setVisibility(View.GONE);
                ToastUtil.showShort("没有更多数据啦!");
            } else {
                loadTips.setVisibility(View.VISIBLE);
                loadTips.showTips("暂未查询到客户信息", 2);
            }
            return;
        }
        if (customerRsp.code == OrderDetailConstant.CODE_INVALID_TOKEN) {
            //重新登录
            FinanceLoginHelper.getInstance().showReloginDialog(CustomerManagerActivity.this, CustomerManagerActivity.class);
        } else {
            loadTips.setVisibility(View.GONE);
        }
        // has_more 1 means more and 2 means the end. Otherwise, a page of fewer than 10 rows also
        // ends paging. For example, has_more 0 with 9 rows sets hasMore false, while a full page
        // of 10 leaves it unchanged.
        if (1 == customerRsp.has_more) {
            hasMore = true;
        } else if (2 == customerRsp.has_more || customerRsp.data.size() < 10) {
            hasMore = false;
        }
        // Refresh and retry replace the rows, and load-more appends the new rows after those
        // already shown.
        if (isRefresh) {
            adapter.setCustomers(customerRsp.data);
        } else {
            adapter.appendCustomers(customerRsp.data);
        }
    }

    public void showLoadFailure(int code, String msg) {
        if (springView != null) {
            springView.a();
        }
        // A failed first or refresh load shows the message with its code in the tip. A failed
        // load-more only toasts the message, and the next pull asks for the same page again.
        if (isRefresh) {
            loadTips.setVisibility(View.VISIBLE);
            loadTips.showTips(msg + code, 1);
        } else {
            pageIndex--;
            loadTips.setVisibility(View.GONE);
            ToastUtil.showShort(msg);
        }
    }

    /**
     * Every load goes through this method, which only passes the page on to fetchCustomers.
     */
    public void requestPage(int page) {
        fetchCustomers(page);
    }
}

/*
 * Lists the store's orders page by page. Every query starts at page 0 through refresh, and
 * requestOrders sends the current filters, page index and a page size of 10 as a signed form post.
 * The response goes to showOrders or showError, which use the shared pageIndex, isRefresh and
 * hasMore to decide whether to replace the list, append to it or show tips. Filters come back from
 * FiltrateView through onQuery, category choices through onLoadProductType, and ships from list
 * rows through onShipClick. A finished ship, here or in the detail screen, reloads from page 0.
 */
package com.quavario.partner.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.zhy.http.okhttp.callback.StringCallback;
import com.liaoinstan.springview.a.c;
import com.liaoinstan.springview.a.d;
import com.liaoinstan.springview.widget.SpringView;
import com.quavario.partner.R;
import com.quavario.partner.activity.finance.callback.ResultCallback;
import com.quavario.partner.activity.finance.model.FinanceRemoteDataSource;
import com.quavario.partner.activity.order.holder.OrderListHolder;
import com.quavario.partner.activity.order.manager.OrderDetailManager;
import com.quavario.partner.activity.order.view.FiltrateView;
import com.quavario.partner.app.Logger;
import com.quavario.partner.base.BaseListAdapter;
import com.quavario.partner.base.ItemViewHolder;
import com.quavario.partner.base2.BaseTitleActivity;
import com.quavario.partner.data.EBusinessOrderListData;
import com.quavario.partner.data.EBusinessResp;
import com.quavario.partner.data.OrderDetailConstant;
import com.quavario.partner.data.ProductTypeBean;
import com.quavario.partner.http.ApiClient;
import com.quavario.partner.http.bean.user.UserInfoCenter;
import com.quavario.partner.http.request.SignedRequestParams;
import com.quavario.partner.utils.common.ToastUtil;
import com.quavario.partner.utils.ui.UiUtils;
import com.quavario.partner.view.LoadTipsView;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * 订单管理: the store's orders, filtered by FiltrateView (status tab, time range, category), 10 a
 * page with pull to refresh and load-more. A row opens the order detail; a paid row can be shipped.
 */
public class OrderManagerActivity extends BaseTitleActivity implements FiltrateView.OnQueryListener,
        FiltrateView.OnLoadProductTypeListener, OrderListHolder.ShipListener {

    private static final int REQUEST_DETAIL = 1;

    private FiltrateView filtrateView;
    private SpringView springView;
    private ListView listView;
    private LoadTipsView loadTips;
    private BaseListAdapter<EBusinessOrderListData> adapter;
    private FinanceRemoteDataSource productTypeSource;

    /**
     * These filters go with every page; only onQuery changes them.
     */
    private long startTime = 0;
    private long endTime = 0;
    private String categoryId = "";
    private int tabPosition = 0;
    /**
     * The page last requested; load-more asks for pageIndex + 1.
     */
    private int pageIndex;
    /**
     * True while the request in flight is page 0; showOrders and showError read it to choose
     * between replacing and appending, or tips and toast.
     */
    private boolean isRefresh;
    /**
     * Cleared by an empty page or a has_more other than 1; while false, pulling for more makes no
     * request.
     */
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_manager);
        setTitle("订单管理");
        // Everything else depends on this check. When it fails, no views, listeners or requests
        // are set up, which is why onDestroy checks productTypeSource for null.
        if (checkLoginOrRedirect(OrderManagerActivity.class)) {
            initViews();
            setListeners();
            onLoadProductType();
            refresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (productTypeSource != null) {
            productTypeSource.release();
        }
    }

    private void initViews() {
        filtrateView = (FiltrateView) findViewById(R.id.order_filtrate_view);
        springView = (SpringView) findViewById(R.id.order_springview);
        listView = (ListView) findViewById(R.id.order_listview);
        loadTips = (LoadTipsView) findViewById(R.id.order_load_tips);

        springView.setType(SpringView.Type.FOLLOW);
        springView.setHeader(new d(this));
        springView.setFooter(new c(this));

        adapter = new BaseListAdapter<EBusinessOrderListData>(this) {
            @Override
            protected ItemViewHolder createViewHolder() {
                OrderListHolder holder = new OrderListHolder();
                holder.setListener(OrderManagerActivity.this);
                return holder;
            }
        };
        listView.setAdapter(adapter);
        productTypeSource = new FinanceRemoteDataSource();
    }

    private void setListeners() {
        filtrateView.setOnCilickQueryListener(this);
        filtrateView.setOnCilickLoadProductType(this);

        // a() reloads from page 0 and b() asks for the following page, unless the last answer said
        // there is no more.
        springView.setListener(new SpringView.b() {
            @Override
            public void a() {
                requestOrders(0);
            }

            @Override
            public void b() {
                if (hasMore) {
                    requestOrders(pageIndex + 1);
                } else {
                    springView.a();
                    ToastUtil.showShort("没有更多数据啦!");
                }
            }
        });

        loadTips.setLoadTipsOnClickListener(v -> refresh());

        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(OrderManagerActivity.this, OrderDetailActivity.class);
            intent.putExtra("order_code", adapter.getItem(position).order_code);
            startActivityForResult(intent, REQUEST_DETAIL);
        });
    }

    /**
     * A ship made in the detail comes back as RESULT_OK: the list reloads to show it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DETAIL && resultCode == RESULT_OK) {
            refresh();
        }
    }

    private void refresh() {
        loadTips.setVisibility(View.VISIBLE);
        loadTips.setLoadTipsIV(0);
        requestOrders(0);
    }

    @Override
    public void onQuery(long startTime, long endTime, String categoryId, int tabPosition) {
        this.startTime = startTime;
        this.endTime = endTime;
        // A null category is stored as an empty string, so product_type_id always gets a string.
        this.categoryId = categoryId == null ? "" : categoryId;
        this.tabPosition = tabPosition;
        refresh();
    }

    @Override
    public void onLoadProductType() {
        productTypeSource.queryProductTypes(new ResultCallback<ProductTypeBean>() {
            @Override
            public void onSuccess(ProductTypeBean data) {
                // The categories fill the filter's labels; both failure paths show the same error
                // in the filter.
                filtrateView.setProductTypeLabel(data.data);
            }

            @Override
            public void onFailure(int code, String msg) {
                filtrateView.showProductTypeError();
            }

            @Override
            public void onServerError(int code, String msg) {
                filtrateView.showProductTypeError();
            }
        });
    }

    /**
     * Page 0 replaces the list; a later page is appended.
     */
    private void requestOrders(int page) {
        // Both fields are set before the call goes out, so the callbacks see the page this request
        // asked for.
        pageIndex = page;
        isRefresh = page == 0;
        SignedRequestParams params = new SignedRequestParams("https://api.shop.example/orderstatis/client/order/list");
        // Role and store come from the signed-in UserInfo; requests only start after the login
        // check in onCreate has passed.
        params.addParam("partner_type", UserInfoCenter.getInstance().getUserInfo().getRoleId());
        params.addParam("partner_id", UserInfoCenter.getInstance().getUserInfo().getFlagshipStoreId());
        params.addParam("status_type", tabPosition);
        params.addParam("start_time", startTime);
        params.addParam("end_time", endTime);
        params.addParam("product_type_id", categoryId);
        params.addParam("page_index", page);
        params.addParam("page_size", 10);
        Logger.logDebug("OrderManagerActivity", params.buildUrl());
        ApiClient.postForm(params.buildUrl(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Transport failures pass the callback id as the code with tips state 1; parse and
                // server failures below use state 2.
                showError(id, "网络异常,请检查后重试!", 1);
            }

            @Override
            public void onResponse(String response, int id) {
                EBusinessResp resp = ApiClient.parseJson(response, EBusinessResp.class);
                if (resp == null) {
                    showError(1002, "数据解析失败!", 2);
                } else if (resp.code == 0) {
                    showOrders(resp);
                } else {
                    // An expired token triggers the login-expired handling, and the server's
                    // message is still shown after it.
                    if (resp.code == OrderDetailConstant.CODE_INVALID_TOKEN) {
                        UiUtils.handleLoginExpired(OrderManagerActivity.this);
                    }
                    showError(resp.code, resp.msg, 2);
                }
            }
        });
    }

    private void showOrders(EBusinessResp resp) {
        springView.a();
        // An empty page ends paging. On page 0 the list is cleared and the empty tip shown; on a
        // later page the rows stay and only a toast appears.
        if (resp.data == null || resp.data.size() == 0) {
            hasMore = false;
            if (isRefresh) {
                adapter.setItems(new ArrayList<EBusinessOrderListData>());
                loadTips.setVisibility(View.VISIBLE);
                loadTips.showTips("暂未查询到订单", 2);
            } else {
                ToastUtil.showShort("没有更多数据啦!");
            }
            return;
        }
        loadTips.setVisibility(View.GONE);
        // Example: page 0 with ten rows and has_more 1 replaces the list and keeps load-more on.
        // Page 1 with four rows and has_more 0 is appended and turns it off.
        hasMore = resp.has_more == 1;
        if (isRefresh) {
            adapter.setItems(resp.data);
        } else {
            adapter.addItems(resp.data);
        }
    }

    /**
     * A failed first page covers the list with the tips; a failed next page only toasts, and the
     * next pull asks for it again.
     */
    private void showError(int code, String msg, int tipsState) {
        springView.a();
        if (isRefresh) {
            loadTips.setVisibility(View.VISIBLE);
            // The code is appended to the message, so a parse failure reads "数据解析失败!1002".
            loadTips.showTips(msg + code, tipsState);
        } else {
            pageIndex--;
            ToastUtil.showShort(TextUtils.isEmpty(msg) ? "加载失败" : msg);
        }
    }

    @Override
    public void onShipClick(int shipType, String orderCode, int position) {
        // The loading dialog is dismissed in each of the three callbacks, so every outcome clears
        // it.
        showLoadingWithTitle("发货请求中...");
        OrderDetailManager.getInstance().updateGoodsStatus(orderCode, shipType, new OrderDetailManager.Callback() {
            @Override
            public void onSuccess(Object data, Object list) {
                dismissLoading();
                ToastUtil.showShort("发货成功");
                // Reloads from page 0 with the current filters, so the shipped order shows its new
                // status.
                refresh();
            }

            @Override
            public void onNetworkError(int id) {
                dismissLoading();
                ToastUtil.showShort("网络异常" + id);
            }

            @Override
            public void onServerError(int code, String message) {
                dismissLoading();
                // An expired token is handled first; the message is then still shown with its
                // code, as "msg(code)".
                if (code == OrderDetailConstant.CODE_INVALID_TOKEN) {
                    UiUtils.handleLoginExpired(OrderManagerActivity.this);
                }
                ToastUtil.showShort(message + "(" + code + ")");
            }
        });
    }
}

/*
 * Shows one order, named by the "order_code" extra. It loads the order through the shared
 * OrderDetailManager and draws it with OrderDetailUIHelper. Every load passes through loadOrder
 * and ends in orderCallback: the first load from onCreate, a new intent, onResume after a first
 * success, the tips-view retry and the refresh after a shipment. On success the callback stores
 * the order and its items, redraws the page and returns the order status as the activity result.
 * The showErrorAsToast flag ties a shipment to the reload that follows it, so errors after
 * shipping appear as toasts instead of the full-page tips view.
 */
package com.quavario.partner.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.quavario.partner.R;
import com.quavario.partner.activity.order.manager.OrderDetailManager;
import com.quavario.partner.app.Logger;
import com.quavario.partner.base2.BaseTitleActivity;
import com.quavario.partner.data.OrderData;
import com.quavario.partner.data.OrderDetailConstant;
import com.quavario.partner.data.OrderDetailResp;
import com.quavario.partner.data.OrderServiceItem;
import com.quavario.partner.utils.common.ToastUtil;
import com.quavario.partner.utils.ui.UiUtils;
import com.quavario.partner.view.LoadTipsView;

import java.util.List;

/**
 * 订单详情
 */

public class OrderDetailActivity extends BaseTitleActivity implements OnShipmentListener {
    private Context context;
    private String orderCode;
    /**
     * serviceType decides both which manager call loads the order and which layout branch
     * refreshViews takes.
     */
    private int orderStatus = 0, serviceType = OrderDetailConstant.ORDER_TYPE_E_BUSINESS;
    /**
     * Set only by a successful load, so the onResume right after onCreate does not repeat the load
     * that initData already started.
     */
    private boolean dataLoaded;
    /**
     * Label strings passed to showPriceRows.
     */
    private String[] detailLabels;

    private OrderDetailManager orderManager;
    private OrderDetailUIHelper detailView;

    private LinearLayout rootView;
    private LoadTipsView loadTipsView;
    private OrderData orderData;
    private List<OrderServiceItem> serviceItems;
    /**
     * When set by a shipment, the next load error is shown as a toast instead of covering the page
     * with the tips view. It is cleared after one use, on success, or when the shipment fails.
     */
    private boolean showErrorAsToast;

    private void initData() {
        detailLabels = getResources().getStringArray(R.array.order_detail);
        loadOrder();
    }

    private void initViews() {
        rootView = (LinearLayout) findViewById(R.id.root_view);
        loadTipsView = (LoadTipsView) findViewById(R.id.load_tips_view);
        detailView = new OrderDetailUIHelper(context, rootView, this);
    }

    private void bindListeners() {

        loadTipsView.setLoadTipsOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the tips image before retrying the load.
                loadTipsView.setLoadTipsIV(0);
                loadOrder();
            }
        });

    }

    //加载订单数据
    private void loadOrder(){
        // With no order code there is no request; the error shows as both a toast and the tips
        // view.
        if (TextUtils.isEmpty(orderCode)) {
            ToastUtil.showShort("订单号为空,请退出重试！");
            loadTipsView.showTips("订单号为空,请退出重试！",2);
            loadTipsView.setVisibility(View.VISIBLE);
        } else {
            // E-business orders use loadOrderDetail; every other type calls reset with the same
            // callback.
            if (serviceType == OrderDetailConstant.ORDER_TYPE_E_BUSINESS) {
                orderManager.loadOrderDetail(orderCode, orderCallback);
            } else {
                orderManager.reset(orderCode, orderCallback);
            }
        }
    }

    private void goToLogin() {
        UiUtils.goToLogin(context);
    }


    /**
     * The header is always drawn, even with null data. In the e-business branch the bottom buttons
     * follow orderStatus even without data, while the address, item and price rows need orderData.
     */
    private void refreshViews(){
        if(detailView!=null){
            detailView.showOrderHeader(orderData, orderStatus);
            if (serviceType == OrderDetailConstant.ORDER_TYPE_E_BUSINESS) {
                if (orderData != null) {
                    detailView.bindAddressDetail(orderData, serviceType);
                    detailView.showServiceItems(serviceItems);
                }
                detailView.setBottomButtonVisible(orderStatus, orderCode);
            } else {
                if (orderData != null) {
                    detailView.bindAddressInfo(orderData);
                    detailView.setServiceItems(serviceItems);
                }
            }

            if (orderData != null) {
                detailView.showPriceRows(orderData, serviceType,
                        detailLabels, orderStatus);
            }

        }
    }

    /**
     * Shared by every load, including the reload after a shipment, which is why it checks
     * showErrorAsToast.
     */
    private OrderDetailManager.Callback<OrderData,List<OrderServiceItem>> orderCallback = new OrderDetailManager.Callback<OrderData,List<OrderServiceItem>>() {

        @Override
        public void onNetworkError(int errorCode) {
            dismissLoading();
            if (showErrorAsToast) {
                showErrorAsToast = false;
                ToastUtil.showShort(context,"网络异常" + errorCode);
            } else {
                loadTipsView.showTips("网络有问题（" + errorCode + ")",1);
                loadTipsView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onServerError(int code,String errorMsg) {
            dismissLoading();
            // An invalid token always sends the user to login, whatever the toast flag says.
            if (code == OrderDetailConstant.CODE_INVALID_TOKEN) {
                goToLogin();
            } else if (showErrorAsToast) {
                showErrorAsToast = false;
                ToastUtil.showShort(context, "服务器繁忙，请稍后重试~！");
            } else {
                loadTipsView.showTips(errorMsg + "(" + code + ")",2);
                loadTipsView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onSuccess(OrderData data, List<OrderServiceItem> list) {
            dataLoaded = true;
            showErrorAsToast = false;
            loadTipsView.setVisibility(View.GONE);
            dismissLoading();
            // A null list still hides the tips and the dialog and marks dataLoaded, but stores
            // nothing and sets no result.
            if (list != null) {
                // getOrderStatus converts the raw status into the value refreshViews and the
                // bottom buttons use.
                OrderDetailActivity.this.orderStatus = OrderDetailResp
                        .getOrderStatus(data.order_status);

                orderData = data;
                serviceItems = list;
                if (detailView != null) {
                    if(data!=null){
                        detailView.setOrderData(data);
                    }
                }
                refreshViews();
                // The caller receives the raw order_status, not the converted one.
                setResult(RESULT_OK, new Intent().putExtra(
                        "order_status", orderData.order_status));
            }
        }
    };

    @Override
    public void onShipmentClick(int goodsStatus) {
        // The flag is set before the request so that a failure in the reload after a successful
        // shipment shows as a toast. A failed shipment clears the flag itself.
        showLoadingWithTitle("发货请求中...");
        showErrorAsToast = true;
        // Uses the loaded orderData, so it depends on an earlier successful load, which is what
        // draws the shipment buttons.
        orderManager.updateGoodsStatus(orderData.order_code, goodsStatus, new OrderDetailManager.Callback() {
            @Override
            public void onNetworkError(int errorCode) {
                dismissLoading();
                showErrorAsToast = false;
                ToastUtil.showShort( "网络异常" + errorCode);
            }

            @Override
            public void onServerError(int code,String errorMsg) {
                dismissLoading();
                showErrorAsToast = false;
                if (code == OrderDetailConstant.CODE_INVALID_TOKEN) {
                    // After the redirect to login, the server message is still shown as a toast.
                    goToLogin();
                }
                ToastUtil.showShort(errorMsg + "(" + code + ")");
            }

            @Override
            public void onSuccess(Object data, Object list) {
                dismissLoading();
                // This dialog stays open until orderCallback closes it when the reload ends.
                showLoadingWithTitle("发货成功，正在刷新...");
                loadOrder();
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logDebug("O2OOrderDetailActivity","onCreate");
        // When the user is not logged in, the method returns before the layout, views or manager
        // are set up.
        if(!checkLoginOrRedirect(OrderDetailActivity.class)){
            return;
        }
        Intent intent = getIntent();
        if(intent!=null){
            orderCode = intent.getStringExtra("order_code");
            // A missing extra defaults to e-business, which matches the field's initial value.
            serviceType = intent.getIntExtra("ServiceType", OrderDetailConstant.ORDER_TYPE_E_BUSINESS);
            Logger.logError("O2OOrderDetailActivity", "mCurrentOrderType==" + serviceType + "---order_code = "+ orderCode);
        }
        setContentView(R.layout.activity_order_detatil);
        // context must be set before initViews, because OrderDetailUIHelper is built with it.
        context = this;
        applyTitleStyle();
        setTitle("订单详情");
        // loadOrder needs orderManager, so it is set before initData.
        orderManager = OrderDetailManager.getInstance();
        initViews();
        initData();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent!=null){
            // A new intent switches to the new order and reloads at once.
            orderCode = intent.getStringExtra("order_code");
            serviceType = intent.getIntExtra("ServiceType", OrderDetailConstant.ORDER_TYPE_E_BUSINESS);
            Logger.logError("O2OOrderDetailActivity", "mCurrentOrderType==" + serviceType + "---order_code = "+ orderCode);
            loadOrder();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Reloads on every return to the page after a first success, so changes made elsewhere
        // show up.
        if(dataLoaded) {
            loadOrder();
        }
        super.onResume();
    }
}

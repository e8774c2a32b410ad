/*
 * Sends order requests as signed form posts and turns each JSON reply into one of three callback
 * outcomes. These are success, a server error with a code and message, or a network error with the
 * request id. loadOrderDetail fetches one order and treats a reply without products as a server
 * error. updateGoodsStatus changes an order's goods status and reports success with no data. The
 * single shared instance comes from getInstance.
 */
package com.quavario.partner.activity.order.manager;

import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.StringCallback;
import okhttp3.Call;
import com.quavario.partner.app.Logger;
import com.quavario.partner.data.OrderDetailResp;
import com.quavario.partner.http.ApiClient;
import com.quavario.partner.http.request.SignedRequestParams;

/**
 * Posts order requests and reports through a Callback. Each response goes to the callback passed
 * in with its own request, even when a second request starts before the first answers.
 */
public class OrderDetailManager {
    private static OrderDetailManager instance;
    private Callback callback;

    /**
     * Creates the instance lazily. The second null check inside the lock stops two threads that
     * both saw null from each creating one.
     */
    public static OrderDetailManager getInstance() {
        if (instance == null) {
            synchronized (OrderDetailManager.class) {
                if (instance == null) {
                    instance = new OrderDetailManager();
                }
            }
        }
        return instance;
    }

    private OrderDetailManager() {

    }

    /**
     * The order code is the only parameter, and the signed URL is logged before posting.
     */
    public void loadOrderDetail(String orderCode, final Callback callback) {
        this.callback = callback;
        SignedRequestParams params = new SignedRequestParams("https://api.shop.example/orderstatis/client/order/detail");
        params.addParam("order_code", orderCode);
        Logger.logDebug("OrderDetailManager", params.buildUrl());
        ApiClient.postForm(params.buildUrl(), new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                Logger.logDebug("OrderDetailManager", "getOrderDetail,onSuccess,response:" + response);
                OrderDetailResp resp = null;
                // A reply that fails to parse leaves resp null and is reported as a server error
                // with code 0.
                try {
                    Gson gson = new Gson();
                    resp = gson.fromJson(response, OrderDetailResp.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (resp != null) {
                    switch (resp.code) {
                        case 0:
                            // Success needs code 0 and at least one product. Code 0 without
                            // products is reported the same way as an unparsable reply, with code
                            // 0 and the fallback message.
                            if (resp.data != null && resp.data.product_msg != null && resp.data.product_msg.size() > 0) {
                                callback.onSuccess(resp.data, resp.data.product_msg);
                            } else {
                                callback.onServerError(0, "服务器没给我数据勒！");
                            }
                            break;
                        default:
                            // Any non-zero code is passed on with the server's own message.
                            callback.onServerError(resp.code, resp.msg);
                            break;
                    }
                } else {
                    callback.onServerError(0, "服务器没给我数据勒！");
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Logger.logDebug("OrderDetailManager", "e.toString:" + e.toString());
                // Transport failures report only the request id; the exception is logged and not
                // passed on.
                callback.onNetworkError(id);
            }
        });
    }

    /**
     * Sends both the order code and the new status value.
     */
    public void updateGoodsStatus(String orderCode, int orderStatus, final Callback callback) {
        this.callback = callback;
        SignedRequestParams params = new SignedRequestParams("https://api.shop.example/orderstatis/client/change/goods-status");
        params.addParam("order_code", orderCode);
        params.addParam("order_status", orderStatus);
        Logger.logDebug("OrderDetailManager", params.buildUrl());
        ApiClient.postForm(params.buildUrl(), new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                Logger.logDebug("OrderDetailManager", "getOrderDetail,onSuccess,response:" + response);
                OrderDetailResp resp = null;
                try {
                    Gson gson = new Gson();
                    resp = gson.fromJson(response, OrderDetailResp.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (resp != null) {
                    switch (resp.code) {
                        case 0:
                            // Code 0 counts as success whatever else the body holds. Both
                            // arguments are null, so callers get no data from this call.
                            callback.onSuccess(null, null);
                            break;
                        default:
                            callback.onServerError(resp.code, resp.msg);
                            break;
                    }
                } else {
                    callback.onServerError(0, "服务器没给我数据勒！");
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Logger.logDebug("OrderDetailManager", "e.toString:" + e.toString());
                callback.onNetworkError(id);
            }
        });
    }

    public void reset(String orderCode, Callback callback) {

    }

    /**
     * In loadOrderDetail, T and D are the order data and its product list; updateGoodsStatus
     * passes null for both.
     */
    public interface Callback<T, D> {
        void onSuccess(T data, D list);

        void onNetworkError(int id);

        void onServerError(int code, String message);
    }
}

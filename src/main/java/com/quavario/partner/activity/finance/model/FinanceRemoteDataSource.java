/*
 * Builds signed form requests for the transfer list and the product type list, posts them through
 * ApiClient and routes each answer to a ResultCallback through ResultStringCallback. Both requests
 * read the role id and the flagship store id from UserInfoCenter's current user info, so a user
 * info must be set before either is called. The callback passed with a request is used first, and
 * the one from setCallback only when none was passed. After release, every answer, including one
 * already on its way, is dropped.
 */
package com.quavario.partner.activity.finance.model;

import com.zhy.http.okhttp.callback.StringCallback;
import com.quavario.partner.activity.finance.callback.FinanceDataSource;
import com.quavario.partner.activity.finance.callback.ResultCallback;
import com.quavario.partner.app.Logger;
import com.quavario.partner.data.FinanceResp;
import com.quavario.partner.data.ProductTypeBean;
import com.quavario.partner.http.ApiClient;
import com.quavario.partner.http.bean.BaseData;
import com.quavario.partner.http.bean.user.UserInfoCenter;
import com.quavario.partner.http.request.SignedRequestParams;

import okhttp3.Call;

/**
 * 财务数据: 打款列表与产品类型, 从服务器查询后交给ResultCallback。
 * A network failure goes to onFailure, an answer with a code other than 0 to onServerError.
 * After release() no answer is handed on.
 */
public class FinanceRemoteDataSource implements FinanceDataSource {

    private ResultCallback callback;
    /**
     * Never set back to false, so once released, an instance hands on no answers at all.
     */
    private boolean released;

    @Override
    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void queryTransfers(int transferType, long startTime, long endTime, String productTypeId, int page, ResultCallback callback) {
        SignedRequestParams params = new SignedRequestParams("https://api.example/finance/client/list");
        params.addParam("partner_type", UserInfoCenter.getInstance().getUserInfo().getRoleId());
        params.addParam("partner_id", UserInfoCenter.getInstance().getUserInfo().getFlagshipStoreId());
        params.addParam("transfer_type", transferType);
        params.addParam("start_time", startTime);
        params.addParam("end_time", endTime);
        // A null product type is sent as an empty string, and on the next lines a negative page is
        // sent as page 0, with a fixed page size of 10.
        params.addParam("product_type_id", productTypeId == null ? "" : productTypeId);
        params.addParam("page_index", page < 0 ? 0 : page);
        params.addParam("page_size", 10);
        Logger.logDebug("FinanceRemoteDataSource", params.buildUrl());
        ApiClient.postForm(params.buildUrl(), new ResultStringCallback(FinanceResp.class, callback));
    }

    /**
     * 产品类型列表
     */
    public void queryProductTypes(ResultCallback callback) {
        SignedRequestParams params = new SignedRequestParams("https://api.example/finance/client/product/types");
        params.addParam("partner_type", UserInfoCenter.getInstance().getUserInfo().getRoleId());
        params.addParam("partner_id", UserInfoCenter.getInstance().getUserInfo().getFlagshipStoreId());
        Logger.logDebug("FinanceRemoteDataSource", params.buildUrl());
        ApiClient.postForm(params.buildUrl(), new ResultStringCallback(ProductTypeBean.class, callback));
    }

    @Override
    public void release() {
        released = true;
        callback = null;
    }

    /**
     * Reads code and msg first, then the whole answer as the given type.
     */
    private class ResultStringCallback extends StringCallback {
        private final Class<?> type;
        private final ResultCallback given;

        ResultStringCallback(Class<?> type, ResultCallback given) {
            this.type = type;
            this.given = given;
        }

        private ResultCallback target() {
            if (released) {
                return null;
            }
            // The per-request callback wins over the shared one. The shared one is read when the
            // answer arrives, so a later setCallback still applies to requests already sent.
            return given != null ? given : callback;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            ResultCallback target = target();
            if (target != null) {
                target.onFailure(id, "网络异常,请检查后重试!");
            }
        }

        @Override
        public void onResponse(String response, int id) {
            ResultCallback target = target();
            if (target == null) {
                return;
            }
            Logger.logDebug("FinanceRemoteDataSource", response);
            // The answer is parsed twice: once as BaseData for code and msg, and once as the
            // requested type for the data. If either parse gives null, the target gets code 1002
            // whatever the server's code was.
            BaseData result = ApiClient.parseJson(response, BaseData.class);
            Object data = ApiClient.parseJson(response, type);
            if (result == null || data == null) {
                target.onServerError(1002, "数据解析失败!");
            } else if (result.code == 0) {
                target.onSuccess(data);
            } else {
                target.onServerError(result.code, result.msg);
            }
        }
    }
}

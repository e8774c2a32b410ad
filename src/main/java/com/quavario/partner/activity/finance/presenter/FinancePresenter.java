/*
 * Connects FinanceView to a FinanceRemoteDataSource that this presenter creates and owns. Each
 * load passes a new callback that forwards success, network failure and server error to the
 * matching view method.
 */
package com.quavario.partner.activity.finance.presenter;

import com.quavario.partner.activity.finance.callback.FinanceView;
import com.quavario.partner.activity.finance.callback.ResultCallback;
import com.quavario.partner.activity.finance.model.FinanceRemoteDataSource;
import com.quavario.partner.data.FinanceResp;
import com.quavario.partner.data.ProductTypeBean;

/**
 * 财务查询: loads through the data source and reports to the view. List failures go to
 * onLoadFailed (server) and onLoadNetworkError (network); product type failures to
 * onProductTypesFailed (server) and onProductTypesNetworkError (network).
 */
public class FinancePresenter {

    private final FinanceView view;
    private final FinanceRemoteDataSource dataSource;

    public FinancePresenter(FinanceView view) {
        this.view = view;
        this.dataSource = new FinanceRemoteDataSource();
    }

    public void loadProductTypes() {
        dataSource.queryProductTypes(new ResultCallback<ProductTypeBean>() {
            @Override
            public void onSuccess(ProductTypeBean data) {
                view.onProductTypesLoaded(data);
            }

            @Override
            public void onFailure(int code, String msg) {
                view.onProductTypesNetworkError(code, msg);
            }

            @Override
            public void onServerError(int code, String msg) {
                view.onProductTypesFailed(code, msg);
            }
        });
    }

    /**
     * @param tab 0 全部, 1 已到账, 2 未到账
     */
    public void loadFinanceStatistics(int tab, long startTime, long endTime, String productTypeId, int page) {
        // tab is sent as transfer_type. A null productTypeId and a negative page are adjusted by
        // the data source before sending.
        dataSource.queryTransfers(tab, startTime, endTime, productTypeId, page, new ResultCallback<FinanceResp>() {
            @Override
            public void onSuccess(FinanceResp data) {
                view.onFinanceLoaded(data);
            }

            @Override
            public void onFailure(int code, String msg) {
                view.onLoadNetworkError(code, msg);
            }

            @Override
            public void onServerError(int code, String msg) {
                view.onLoadFailed(code, msg);
            }
        });
    }

    public void onDestroy() {
        // After this no answer reaches the view, including those already requested, because the
        // data source drops them.
        dataSource.release();
    }
}

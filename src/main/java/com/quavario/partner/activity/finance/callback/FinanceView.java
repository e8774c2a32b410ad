/*
 * Callbacks through which the finance screen receives transfer results and product types, each
 * with separate handlers for a failed load and a network error.
 */
package com.quavario.partner.activity.finance.callback;

import com.quavario.partner.data.FinanceResp;
import com.quavario.partner.data.ProductTypeBean;

public interface FinanceView {

    void onFinanceLoaded(FinanceResp data);
    void onProductTypesLoaded(ProductTypeBean data);

    void onLoadFailed(int code, String msg);

    void onLoadNetworkError(int code, String msg);

    void onProductTypesFailed(int code, String msg);

    void onProductTypesNetworkError(int code, String msg);
}

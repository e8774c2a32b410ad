/*
 * Shared integer constants for order handling: a token-invalid response code, two order-type
 * codes, and a compact state scale from 0 to 10, plus 34 and 182 for shipped.
 * OrderDetailResp.getOrderStatus maps server status codes onto these STATE_ values.
 */
package com.quavario.partner.data;

public interface OrderDetailConstant {

    /**
     * Value of a response's code field when the token is invalid, the same number noted on
     * EBusinessResp.code.
     */
    int CODE_INVALID_TOKEN = 403001;

    /**
     * e订单
     */
    int ORDER_TYPE_E_BUSINESS = 101;

    /**
     * o2o服务
     */
    int ORDER_TYPE_O2O = 102;

    /**
     * 待支付
     */
    int STATE_NO_PAY = 0;

    /**
     * 已支付
     */
    int STATE_PAY_COMPLETED = 1;

    /**
     * 已接单
     */
    int STATE_RECEIVE = 2;

    /**
     * 出发中
     */
    int STATE_LEAVE = 3;

    /**
     * 服务中
     */
    int STATE_IN_SERVICE = 4;

    /**
     * 已完成
     */
    int STATE_COMPLETED = 5;

    /**
     * 退款申请
     */
    int STATE_REFUND_APPLY = 6;

    /**
     * 退款中
     */
    int STATE_REFUND = 7;

    /**
     * 退款成功
     */
    int STATE_REFUND_SUCCEED = 8;

    /**
     * 退款失败
     */
    int STATE_REFUND_FAIL = 9;

    /**
     * 已关闭
     */
    int STATE_CLOSE = 10;

    /**
     * 已发货
     */
    int STATE_SHIPMENTS = 34;

    /**
     * 已发货
     */
    int SERVICE_STATE_SHIPMENTS = 182;
}

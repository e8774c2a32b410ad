/*
 * Checks its three own codes first, then defers to OrderData.getOrderStatus, so an entry there
 * with the same number would be shadowed here.
 */
package com.quavario.partner.utils.common;

import com.quavario.partner.data.OrderData;

/**
 * 订单状态码对应的文字：OrderData.getOrderStatus 的表，加上它没有的 181、182、304；未知的状态码为空串。
 */
public class OrderStatusUtil {

    public static String getOrderStatusText(int orderStatus) {
        switch (orderStatus) {
            case 181:
                return "已付款";
            case 182:
                return "已发货";
            case 304:
                return "退款失败";
            default:
                return OrderData.getOrderStatus(orderStatus);
        }
    }
}

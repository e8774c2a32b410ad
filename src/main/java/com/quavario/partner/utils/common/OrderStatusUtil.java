package com.quavario.partner.utils.common;

/**
 * 订单状态码对应的文字；未知的状态码为空串。
 */
public class OrderStatusUtil {

    public static String getOrderStatusText(int orderStatus) {
        switch (orderStatus) {
            case 101:
                return "待支付";
            case 102:
                return "已接单";
            case 103:
                return "配置中";
            case 104:
                return "服务中";
            case 105:
                return "已完成";
            case 181:
                return "已付款";
            case 182:
                return "已发货";
            case 201:
                return "已关闭";
            case 301:
                return "退款申请";
            case 302:
                return "退款中";
            case 303:
                return "退款成功";
            case 304:
                return "退款失败";
            default:
                return "";
        }
    }
}

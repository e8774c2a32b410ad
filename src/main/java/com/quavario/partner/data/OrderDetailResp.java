/*
 * Order detail response that wraps an OrderData together with refund and total prices and the
 * refund and supplementary payment codes. Its static getOrderStatus converts the server's
 * three-digit status codes into the compact STATE_ values from OrderDetailConstant.
 */
package com.quavario.partner.data;

public class OrderDetailResp {

  public int code;
  public OrderData data;
  public String msg;
  /**
   * A value of -1 means the JSON did not supply the price, since Gson keeps the initializer when a
   * key is absent.
   */
  public int refund_price = -1;
  public int total_price = -1;
  public String refund_code;//退款码
  public String different_code;//补差最后付款码


  //订单类型 ：o2o或E商务
  public static final int ORDER_TYPE_O2O =0;
  /**
   * These type values are 0 and 1, unlike OrderDetailConstant's 102 and 101, so the two sets of
   * order types cannot be compared with each other.
   */
  public static final int ORDER_TYPE_E_BUSINESS =1;
    //订单状态
    //101待支付
    //102 已接单
    //103 配置中
    //104 服务中
    //105 服务完成/待评价
    //181 已付款
    //182 已发货
    //201 已关闭
    //301 退款申请
    //303 退款成功


  public static int getOrderStatus(int status) {
    // An unmatched status stays -1. For example, 182 maps to STATE_SHIPMENTS (34), 181 maps to
    // STATE_PAY_COMPLETED (1), and 999 maps to -1.
    int statusNew = -1;
    switch (status) {
      case 101:
        statusNew = OrderDetailConstant.STATE_NO_PAY;
        break;
      case 181:
        statusNew = OrderDetailConstant.STATE_PAY_COMPLETED;
        break;
      case 102:
        statusNew = OrderDetailConstant.STATE_RECEIVE;
        break;
      case 103:
        statusNew = OrderDetailConstant.STATE_LEAVE;
        break;
      case 104:
        statusNew = OrderDetailConstant.STATE_IN_SERVICE;
        break;
      case 105:
        statusNew = OrderDetailConstant.STATE_COMPLETED;
        break;
      case 301:
        statusNew = OrderDetailConstant.STATE_REFUND_APPLY;
        break;
      case 302:
        statusNew = OrderDetailConstant.STATE_REFUND;
        break;
      case 303:
        statusNew = OrderDetailConstant.STATE_REFUND_SUCCEED;
        break;
      case 304:
        statusNew = OrderDetailConstant.STATE_REFUND_FAIL;
        break;
      case 201:
        statusNew = OrderDetailConstant.STATE_CLOSE;
        break;
      case 182:
        statusNew = OrderDetailConstant.STATE_SHIPMENTS;
        break;
    }

    return statusNew;
  }

  @Override
  public String toString() {
    // data is printed through OrderData.toString, so the output nests the full order.
    return "OrderDetailResp{" +
            "code=" + code +
            ", data=" + data +
            ", msg='" + msg + '\'' +
            ", refund_price=" + refund_price +
            ", total_price=" + total_price +
            ", refund_code='" + refund_code + '\'' +
            ", different_code='" + different_code + '\'' +
            '}';
  }
}

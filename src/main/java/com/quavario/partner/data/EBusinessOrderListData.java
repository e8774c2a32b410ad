package com.quavario.partner.data;

import java.util.List;

/**
 * The status codes below are raw server values. OrderData.getOrderStatus gives no text for 181,
 * 182, 401 or 403.
 */
public class EBusinessOrderListData {
    //订单状态
    //101 待服务
    //102 待接单
    //103 配送中
    //104 服务中
    //105 服务完成/待评价
    //181 已付款
    //182 已发货
    //201 已关闭
//    401 申请退款
//    403 已退款
    public int order_status;

    public String order_code;//订单号

    public int order_money;//总计

    public List<ProductMsgBean> product_msg;//下级产品信息


    public static class ProductMsgBean {
        public String sd_name;//产品名
        public int service_num;//数量
        public String model;//规格
        public String service_name;//服务名-精英洗车
        public String service_thumbnail;//服务图片url
    }



}

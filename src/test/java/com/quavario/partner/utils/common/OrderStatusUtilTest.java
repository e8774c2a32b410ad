package com.quavario.partner.utils.common;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class OrderStatusUtilTest {

    @Test
    public void eachServerStatusCodeHasItsText() {
        int[] codes = {101, 102, 103, 104, 105, 181, 182, 201, 301, 302, 303, 304};
        String[] texts = {"待支付", "已接单", "配置中", "服务中", "已完成", "已付款", "已发货", "已关闭",
                "退款申请", "退款中", "退款成功", "退款失败"};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(texts[i], OrderStatusUtil.getOrderStatusText(codes[i]));
        }
        assertEquals("", OrderStatusUtil.getOrderStatusText(401));
    }
}

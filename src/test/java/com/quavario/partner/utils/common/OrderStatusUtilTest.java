package com.quavario.partner.utils.common;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class OrderStatusUtilTest {

    @Test
    public void aStatusCodeHasItsTextAndAnUnknownOneNone() {
        assertEquals("已完成", OrderStatusUtil.getOrderStatusText(105));
        assertEquals("", OrderStatusUtil.getOrderStatusText(401));
    }
}

package com.quavario.partner.utils.common;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class StringPrefixUtilTest {

    @Test
    public void leadingProvinceCityAndCountyAreStripped() {
        assertEquals("科技园", StringPrefixUtil.stripPrefixes("广东省", "深圳市", "南山区", "广东省深圳市南山区科技园"));
        assertEquals("科技园深圳市", StringPrefixUtil.stripPrefixes("广东省", "深圳市", null, "科技园深圳市"));
        assertNull(StringPrefixUtil.stripPrefixes("广东省", "深圳市", "南山区", null));
    }
}

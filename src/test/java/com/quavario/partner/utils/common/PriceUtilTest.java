package com.quavario.partner.utils.common;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class PriceUtilTest {

    @Test
    public void fenAreShownAsYuanWithoutTrailingZeros() {
        assertEquals("19.9", PriceUtil.formatPrice(1990));
        assertEquals("12", PriceUtil.formatPrice(1200));
        assertArrayEquals(new String[]{"12", ".5"}, PriceUtil.splitPrice(1250));
        assertArrayEquals(new String[]{"12", ""}, PriceUtil.splitPrice(1200));
        assertEquals("99", PriceUtil.formatPriceDisplay(12900, 9900));
        assertEquals("129", PriceUtil.formatPriceDisplay(12900, 0));
    }
}

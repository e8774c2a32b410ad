/*
 * Turns a fen amount into a yuan string through BigDecimal, dropping trailing zeros. It also picks
 * the price to display and splits integer and fractional parts for styled text.
 */
package com.quavario.partner.utils.common;

import java.math.BigDecimal;

/**
 * 价格以分为单位，显示为元：1990 显示 "19.9"，1200 显示 "12"，1234 显示 "12.34"。
 */
public class PriceUtil {

    public static String formatPrice(long fen) {
        // valueOf(fen, 2) divides by 100 exactly. toPlainString undoes the exponent form that
        // stripTrailingZeros can leave: 1000 becomes 10.00, then 1E+1, then "10".
        return BigDecimal.valueOf(fen, 2).stripTrailingZeros().toPlainString();
    }

    /**
     * The price a buyer pays: the real price, or the original one when no real price is set.
     */
    public static String formatPriceDisplay(long originPrice, long realPrice) {
        return formatPrice(realPrice > 0 ? realPrice : originPrice);
    }

    /**
     * Yuan and the decimal part with its point: 1250 gives {"12", ".5"}, 1200 gives {"12", ""}.
     */
    public static String[] splitPrice(long fen) {
        String price = formatPrice(fen);
        int point = price.indexOf('.');
        if (point < 0) {
            return new String[]{price, ""};
        }
        return new String[]{price.substring(0, point), price.substring(point)};
    }
}

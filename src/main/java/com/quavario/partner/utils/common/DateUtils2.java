package com.quavario.partner.utils.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期文字的格式化与比较。
 */
public class DateUtils2 {

    private static final String DAY_PATTERN = "yyyy-MM-dd";
    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * An empty or null pattern means yyyy-MM-dd HH:mm:ss.
     */
    public static String formatDate(Date date, String pattern) {
        String usedPattern = pattern == null || pattern.isEmpty() ? TIME_PATTERN : pattern;
        return new SimpleDateFormat(usedPattern, Locale.CHINA).format(date);
    }

    public static String formatDay(Date date) {
        return formatDate(date, DAY_PATTERN);
    }

    public static String today() {
        return formatDay(new Date());
    }

    /**
     * -1 when first is before second, 1 when after, 0 when equal or when either does not parse
     * with pattern.
     */
    public static int compareDates(String first, String second, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        try {
            Date a = format.parse(first);
            Date b = format.parse(second);
            return Integer.signum(a.compareTo(b));
        } catch (ParseException e) {
            return 0;
        }
    }
}

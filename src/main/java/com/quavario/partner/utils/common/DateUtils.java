/*
 * Static helpers over SimpleDateFormat in the China locale and the device's default time zone.
 * They format millis and Dates, parse day text into the first or last millisecond of that day, and
 * compare two date strings. They also turn the Chinese range labels into a {start, end} pair for
 * queries. Each call builds its own formatter, so none is shared between threads.
 */
package com.quavario.partner.utils.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期文字的格式化与比较，日期转换与查询区间。时间均为毫秒。
 */
public class DateUtils {

    private static final String DAY_PATTERN = "yyyy-MM-dd";
    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * The range labels parseTimeRange knows. "全部" has no lower bound.
     */
    private static final String RANGE_ALL = "全部";
    private static final String RANGE_TODAY = "今天";
    private static final String RANGE_WEEK = "近一周";
    private static final String RANGE_MONTH = "近一个月";
    private static final String RANGE_THREE_MONTHS = "近三个月";
    private static final String RANGE_HALF_YEAR = "近半年";
    private static final String RANGE_YEAR = "近一年";

    /**
     * Unlike formatDate, a null or empty pattern is not replaced here.
     */
    public static String formatTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * The day of date, or of today when date is null, as yyyy-MM-dd.
     */
    public static String getDateString(Date date) {
        return formatTime(date == null ? System.currentTimeMillis() : date.getTime(), DAY_PATTERN);
    }

    /**
     * The start of the day that text names; an empty or null pattern means yyyy-MM-dd.
     */
    public static long parseStartTime(String text, String pattern) throws ParseException {
        String usedPattern = pattern == null || pattern.isEmpty() ? DAY_PATTERN : pattern;
        // Fields the pattern lacks are zero, so yyyy-MM-dd text gives local midnight; text that
        // does not parse throws ParseException.
        return new SimpleDateFormat(usedPattern, Locale.CHINA).parse(text).getTime();
    }

    /**
     * The last millisecond of the day that text (yyyy-MM-dd) names.
     */
    public static long parseEndTime(String text) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(parseStartTime(text, DAY_PATTERN));
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        // Next midnight minus one millisecond is 23:59:59.999 of the named day. Adding a calendar
        // day rather than a fixed 86400000 ms keeps this right on days that are not 24 hours long.
        return calendar.getTimeInMillis() - 1;
    }

    /**
     * {start, end} of a range label, e.g. "近一周" starts at today's date one week ago. A start of
     * -1 is an open lower bound ("全部"). The end is the last millisecond of today when
     * untilEndOfToday is true, else now.
     *
     * @throws IllegalArgumentException for a label other than the RANGE_ ones
     */
    public static long[] parseTimeRange(String label, boolean untilEndOfToday) {
        long now = System.currentTimeMillis();
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(now);
        // Truncates now to local midnight; every start below counts back from this, so all ranges
        // begin on a day boundary.
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);

        long end = now;
        if (untilEndOfToday) {
            // Cloned so the end can be built from midnight without moving start.
            Calendar tomorrow = (Calendar) start.clone();
            tomorrow.add(Calendar.DAY_OF_MONTH, 1);
            end = tomorrow.getTimeInMillis() - 1;
        }

        if (RANGE_ALL.equals(label)) {
            // Returns early, without using the start calendar.
            return new long[]{-1, end};
        } else if (RANGE_TODAY.equals(label)) {
            // start of today
        } else if (RANGE_WEEK.equals(label)) {
            // Seven days back from today's midnight, so with untilEndOfToday the range covers
            // eight calendar days, today included.
            start.add(Calendar.DAY_OF_MONTH, -7);
        } else if (RANGE_MONTH.equals(label)) {
            // Calendar clamps the day when the earlier month is shorter; the 31st going back into
            // a 30-day month lands on the 30th.
            start.add(Calendar.MONTH, -1);
        } else if (RANGE_THREE_MONTHS.equals(label)) {
            start.add(Calendar.MONTH, -3);
        } else if (RANGE_HALF_YEAR.equals(label)) {
            start.add(Calendar.MONTH, -6);
        } else if (RANGE_YEAR.equals(label)) {
            start.add(Calendar.YEAR, -1);
        } else {
            throw new IllegalArgumentException("unknown time range: " + label);
        }
        return new long[]{start.getTimeInMillis(), end};
    }

    /**
     * An empty or null pattern means yyyy-MM-dd HH:mm:ss.
     */
    public static String formatDate(Date date, String pattern) {
        // date must not be null; unlike getDateString, there is no fallback to now.
        return formatTime(date.getTime(), pattern == null || pattern.isEmpty() ? TIME_PATTERN : pattern);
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
        // parse reads from the start of the text and ignores what follows. A pattern that covers
        // only part of the strings therefore compares only that part.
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

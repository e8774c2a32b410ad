package com.quavario.partner.utils.common;

import org.junit.Test;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class DateUtilsTest {

    private static long day(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, dayOfMonth);
        return calendar.getTimeInMillis();
    }

    private static String today(int daysAgo) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return DateUtils.getDateString(calendar.getTime());
    }

    @Test
    public void formatsAndParsesDays() throws ParseException {
        long start = day(2024, 3, 5);
        assertEquals("2024-03-05", DateUtils.formatTime(start, "yyyy-MM-dd"));
        assertEquals(start, DateUtils.parseStartTime("2024-03-05", ""));
        assertEquals(day(2024, 3, 6) - 1, DateUtils.parseEndTime("2024-03-05"));
        assertEquals(today(0), DateUtils.getDateString(null));
        try {
            DateUtils.parseEndTime("05.03.2024");
            fail();
        } catch (ParseException expected) {
        }
    }

    @Test
    public void rangeLabelsGiveTheirStartAndEndWithOpenStartForAll() throws ParseException {
        long endOfToday = DateUtils.parseEndTime(today(0));

        long[] all = DateUtils.parseTimeRange("全部", true);
        assertEquals(-1, all[0]);
        assertEquals(endOfToday, all[1]);

        assertEquals(DateUtils.parseStartTime(today(0), null), DateUtils.parseTimeRange("今天", true)[0]);
        assertEquals(DateUtils.parseStartTime(today(7), null), DateUtils.parseTimeRange("近一周", true)[0]);

        Calendar monthAgo = Calendar.getInstance();
        monthAgo.add(Calendar.MONTH, -1);
        long[] month = DateUtils.parseTimeRange("近一个月", false);
        assertEquals(DateUtils.parseStartTime(DateUtils.getDateString(monthAgo.getTime()), null), month[0]);
        assertTrue(Math.abs(System.currentTimeMillis() - month[1]) < 5000);

        try {
            DateUtils.parseTimeRange("明天", true);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void dateTextsCompareByTheirPattern() {
        assertEquals(-1, DateUtils2.compareDates("2024-03-04", "2024-03-05", "yyyy-MM-dd"));
        assertEquals(0, DateUtils2.compareDates("", "2024-03-05", "yyyy-MM-dd"));
        assertEquals("2024-03-05", DateUtils2.formatDay(new Date(day(2024, 3, 5))));
    }
}

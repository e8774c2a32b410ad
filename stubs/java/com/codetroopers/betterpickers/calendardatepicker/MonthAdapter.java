// Stand-in for betterpickers' com.codetroopers.betterpickers.calendardatepicker.MonthAdapter
// (served only as an AAR that needs a newer support library). Written from the app's calls
// alone: only its CalendarDay, a day given as year, 0-based month and day of month.
package com.codetroopers.betterpickers.calendardatepicker;

import java.util.Calendar;

public class MonthAdapter {

    public static class CalendarDay {
        int year;
        int month;
        int day;

        public CalendarDay(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        long getDateInMillis() {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(year, month, day);
            return calendar.getTimeInMillis();
        }
    }
}

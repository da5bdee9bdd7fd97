/*
 * Compares a date's calendar day with today or the day before, in the default time zone.
 */
package app.ui.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Calendar-day checks in the default time zone.
 */
public class DateChecks {

    public static boolean isToday(Date date) {
        return isDaysAgo(date, 0);
    }

    public static boolean isYesterday(Date date) {
        return isDaysAgo(date, 1);
    }

    private static boolean isDaysAgo(Date date, int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -days);
        Calendar other = Calendar.getInstance();
        other.setTime(date);
        // The year is checked too because day-of-year repeats: on 1 January, days 1 gives 31
        // December of the year before.
        return day.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }
}

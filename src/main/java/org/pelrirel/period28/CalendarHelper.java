package org.pelrirel.period28;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import hirondelle.date4j.DateTime;

/**
 * Date helpers for the month grid. Dates are whole days: the time fields are all 0, so two dates
 * of the same day are equal.
 */
public class CalendarHelper {

    public static DateTime convertDateToDateTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return new DateTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0, 0);
    }

    /**
     * Fills datesList in place with the days of the whole weeks that hold the month. A week starts
     * on startDayOfWeek, counted as date4j's getWeekDay counts (1 Sunday, 2 Monday ... 7 Saturday).
     */
    public static void getFullWeeks(int month, int year, int startDayOfWeek, ArrayList<DateTime> datesList) {
        datesList.clear();
        DateTime firstDay = new DateTime(year, month, 1, 0, 0, 0, 0);
        DateTime lastDay = new DateTime(year, month, firstDay.getNumDaysInMonth(), 0, 0, 0, 0);

        DateTime day = firstDay.minusDays((firstDay.getWeekDay() - startDayOfWeek + 7) % 7);
        DateTime end = lastDay.plusDays((startDayOfWeek - 1 - lastDay.getWeekDay() + 7) % 7);
        while (day.lteq(end)) {
            datesList.add(day);
            day = day.plusDays(1);
        }
    }
}

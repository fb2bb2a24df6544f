/*
 * Static helpers convert between epoch milliseconds, Date values and "yyyy-MM" month strings in
 * the device's default locale and time zone, plus a pattern formatter and a notification-time
 * adjuster. Month strings are parsed, moved or pinned with Calendar, and formatted again. Parse
 * failures are logged and answered with fallback values instead of being thrown. No state is
 * shared: each call builds its own SimpleDateFormat and Calendar.
 */
package org.zenvatro;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Utilities {

    /**
     * Pattern strings suitable for getDate; in the full form, SS is the millisecond field printed
     * with at least two digits.
     */
    public static final String DATE_TIME_FULL_FORMAT = "dd/MM/yyyy HH:mm:ss:SS";
    public static final String DATE_TIME_TO_MINUTES_FORMAT = "dd/MM/yyyy HH:mm";
    public static final String DATE_ONLY_FORMAT = "dd/MM/yyyy";

    /**
     * Produces a four-digit year, a dash and a two-digit month, taken in the default time zone.
     */
    public static String monthStringFromDate(Date date) {
        SimpleDateFormat dateFormat =
                new SimpleDateFormat("yyyy-MM", Locale.getDefault());
        return dateFormat.format(date);
    }

    /**
     * Uses the default time zone, so the same timestamp can map to different days on devices in
     * different zones.
     */
    public static String dateStringForTimeStamp(long periodOfDate)
    {
        SimpleDateFormat dateFormat =
                new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        Date date = new Date(periodOfDate);

        return dateFormat.format(date);
    }


    /**
     * Returns the input unchanged when it cannot be parsed; otherwise Calendar.add rolls the year,
     * so an offset of -1 from a January month yields December of the year before.
     */
    public static String monthStringForMonthWithOffset(String monthString, int monthOffset)
    {
        String theMonthWithOffset = monthString;


        SimpleDateFormat dateFormat =
                new SimpleDateFormat("yyyy-MM", Locale.getDefault());

        Date date = null;
        try {
            date = dateFormat.parse(monthString);
            Calendar calendar = Calendar.getInstance();

            calendar.setTime(date);
            calendar.add(Calendar.MONTH, monthOffset);
            calendar.set(Calendar.HOUR_OF_DAY, 12);

            date = calendar.getTime();

            theMonthWithOffset = dateFormat.format(date);


        } catch (ParseException e) {
            Log.d("p28", "parse exception date format to date");
        }

        return theMonthWithOffset;
    }


    /**
     * Returns Integer.MAX_VALUE widened to long when the string cannot be parsed, instead of
     * throwing.
     */
    public static long firstDateOfMonthTime(String month)
    {
        Log.d("p28", "month string is: " + month);
        long firstDayTimeStamp = Integer.MAX_VALUE;

        SimpleDateFormat dateFormat =
                new SimpleDateFormat("yyyy-MM", Locale.getDefault());

        Date date = null;
        try {
            date = dateFormat.parse(month);
        } catch (ParseException e) {
            Log.d("p28", "parse exception date format to date");
            return firstDayTimeStamp;
        }

        Calendar calendar = Calendar.getInstance();

        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Midnight in the default time zone, like the days' own timestamps, so the 1st counts.
        calendar.set(Calendar.HOUR_OF_DAY, 0);


        Log.d("p28", "first day of month date: " + calendar.getTime());

        Log.d("p28", "first day of month time: " + calendar.getTimeInMillis() + " for month: " + month);

        // Minutes, seconds and milliseconds are already zero from parsing the month-only string,
        // so this is exact local midnight on the 1st.
        return calendar.getTimeInMillis();
    }


    /**
     * Returns 0 on a parse failure; getActualMaximum supplies the month's real length, 29 in a
     * leap February, and the time is pinned to noon that day.
     */
    public static long lastDateOfMonthTime(String month)
    {
        long lastDayTimeStamp = 0;

        SimpleDateFormat dateFormat =
                new SimpleDateFormat("yyyy-MM", Locale.getDefault());

        Date date = null;
        try {
            date = dateFormat.parse(month);
            Calendar calendar = Calendar.getInstance();

            calendar.setTime(date);
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            calendar.set(Calendar.HOUR_OF_DAY, 12);

            Log.d("p28", "last day of month date: " + calendar.getTime());

            Log.d("p28", "last day of month time: " + calendar.getTimeInMillis() + " for month: " + month);

            lastDayTimeStamp = calendar.getTimeInMillis();

        } catch (ParseException e) {
            Log.d("p28", "parse exception date format to date");
        }

        return lastDayTimeStamp;
    }



    /**
     * Formats with the default locale and time zone; any exception, such as an invalid pattern, is
     * swallowed and "xx" is returned.
     */
    public static String getDate(long milliSeconds, String dateFormat)
    {
        String dateToReturn = "xx";

        try {
            DateFormat sdf = new SimpleDateFormat(dateFormat);

            // Convert the milliseconds value to a date.
            dateToReturn = sdf.format(new Date(milliSeconds));
        } catch (Exception ex) {
        }

        return dateToReturn;
    }

    /**
     * Keeps the date of the delivery time and sets its time of day to the
     * current time plus the added time.
     */
    public static long fixNotificationDeliveryTime(long currentDeliveryTime, int addedTime, TimeUnit timeUnit){
        Calendar deliveryTime = Calendar.getInstance();
        deliveryTime.setTimeInMillis(currentDeliveryTime);

        Calendar addedTimeCalendar = Calendar.getInstance();
        // toMillis converts the int amount, e.g. 30 MINUTES gives 1,800,000 ms, which is added to
        // the current time.
        long addedTimeAsMilliseconds = timeUnit.toMillis(addedTime);
        addedTimeCalendar.setTimeInMillis(addedTimeCalendar.getTimeInMillis() + addedTimeAsMilliseconds);

        // Only time-of-day fields are copied, so if the addition crosses midnight, e.g. 23:50 plus
        // 30 minutes, the result is 00:20 on the delivery's own date, not the next day.
        deliveryTime.set(Calendar.HOUR_OF_DAY, addedTimeCalendar.get(Calendar.HOUR_OF_DAY));
        deliveryTime.set(Calendar.MINUTE, addedTimeCalendar.get(Calendar.MINUTE));
        deliveryTime.set(Calendar.SECOND, addedTimeCalendar.get(Calendar.SECOND));
        deliveryTime.set(Calendar.MILLISECOND, addedTimeCalendar.get(Calendar.MILLISECOND));

        return deliveryTime.getTimeInMillis();
    }
}

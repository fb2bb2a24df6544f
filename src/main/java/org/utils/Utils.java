/*
 * Static helpers for a period-tracking app. They convert between Day records, date4j DateTime
 * values, epoch milliseconds and "yyyy-MM-dd" strings, count and shift calendar days, validate
 * sign-in form fields, and keep the latest bleeding start and bleeding prediction in the "utils"
 * preferences file. Two static fields carry state between calls: a lazily created Calendar reused
 * by fromMonthFormatToMillis, and a cached today that only refreshToday sets. Saving a prediction
 * reads the bleeding length from the "period_app_averages" preferences through
 * representDurationValueInDays, so those spinner and average keys shape the stored value.
 */
package org.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import hirondelle.date4j.DateTime;
import org.pelrirel.period28.CalendarHelper;
import org.pelrirel.period28.Consts;
import org.pelrirel.period28.Day;
import org.pelrirel.period28.R;

public class Utils {
    /**
     * Minimum trimmed password length accepted by validatePasswordInput: four characters pass and
     * three fail.
     */
    public static final int PASSWORD_MIN_LENGTH = 4;

    /**
     * Created on first use by getCalendar and reused afterwards, so each fromMonthFormatToMillis
     * call overwrites its fields.
     */
    private static Calendar calendar;

    /**
     * Stays null until refreshToday is called for the first time.
     */
    private static DateTime today;

    private static Calendar getCalendar() {
        if (calendar == null) {
            calendar = Calendar.getInstance(Locale.getDefault());
        }
        return calendar;
    }

    public static DateTime fromDayToDateTime(Day day) {
        return CalendarHelper.convertDateToDateTime(new Date(day.getDate()));
    }

    /**
     * Zero, null or an empty note means a field is unset. The check returns true as soon as any
     * tracked field holds a value, including the start-of-bleeding or start-of-ovulation markers.
     */
    public static boolean isThereOthersElementsInDay(Day day) {
        return day.getIsStartDayBleeding() == Consts.DAY_IS_START_DAY || day.getSex() != 0 || day.getPregnancy_test() != 0
                || day.getPill() != 0 || day.getPap_smear() != 0 || day.getWeight() != 0.0f
                || day.getIsStartDayOvulation() == Consts.DAY_IS_START_DAY_OVULATION || day.getOvulation_test() != 0 || day.getAcne() != 0
                || day.getInsomnia() != 0 || day.getAppetite() != 0 || day.getWeakness() != 0 || day.getHeadache() != 0
                || day.getIrritability() != 0 || day.getAbdominal_pain() != 0 || day.getSwelling() != 0
                || day.getChest_pain() != 0 || day.getHappy() != 0 || day.getNervous() != 0 || day.getTired() != 0
                || day.getDepressed() != 0 || day.getBored() != 0 || day.getCalm() != 0
                || (day.getNote() != null && day.getNote().length() != 0);
    }

    /**
     * Returns the value cached by the last refreshToday call rather than the current time, so the
     * day stays behind after midnight until it is refreshed.
     */
    public static DateTime getToday() {
        return today;
    }

    public static void refreshToday() {
        today = CalendarHelper.convertDateToDateTime(new Date());
    }

    /**
     * Adding to DAY_OF_YEAR moves by calendar days in the default time zone, so the time of day
     * survives DST changes, and a negative plusDays moves back across month and year ends.
     */
    public static long dayInMillisPlusDays(long dayInMillis, int plusDays) {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        cal.setTimeInMillis(dayInMillis);
        cal.add(Calendar.DAY_OF_YEAR, plusDays);
        return cal.getTimeInMillis();
    }

    /**
     * When the model already starts with the manufacturer, returning the model alone keeps the
     * brand from appearing twice.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    public static String getDeviceOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns the 32-character lower-case hex MD5 of the string's UTF-8 bytes, or null if the
     * digest cannot be created.
     */
    public static String getMD5(String str) {

        byte[] strBytes;

        try {
            strBytes = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset only if UTF-8 is reported as unsupported.
            strBytes = str.getBytes();
        }

        String result = null;
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(strBytes);
            byte[] bytes = md.digest();
            int j = 0;
            char buf[] = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; i++) {
                byte b = bytes[i];
                // Each byte yields two hex characters, high nibble first. The mask drops
                // sign-extended bits, so byte -1 gives 15 here and 15 below, written as "ff".
                buf[j++] = hexDigits[b >>> 4 & 0x0f];
                buf[j++] = hexDigits[b & 0xf];
            }
            result = new String(buf);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Expects "yyyy-MM-dd": characters 0 to 3 are the year, 5 to 6 the month, and everything from
     * 8 on the day. A shorter or non-numeric string throws from substring or parseInt.
     */
    public static long fromMonthFormatToMillis(String monthString) {

        int year = Integer.parseInt(monthString.substring(0, 4));
        int month = Integer.parseInt(monthString.substring(5, 7));
        int day = Integer.parseInt(monthString.substring(8));

        // Calendar months are zero-based, so month "03" is set as 2, and the time is forced to
        // local midnight.
        getCalendar().set(year, month - 1, day, 0, 0, 0);
        getCalendar().set(Calendar.SECOND, 0);
        // The six-argument set leaves milliseconds untouched, so they are cleared here to land on
        // an exact second.
        getCalendar().set(Calendar.MILLISECOND, 0);

        return getCalendar().getTimeInMillis();
    }

    public static String fromMillisToMonthFormat(long millis) {

        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        cal.clear();
        cal.setTimeInMillis(millis);

        int year = cal.get(Calendar.YEAR);
        // Month and day are zero-padded to two digits, so the result can be parsed back by
        // fromMonthFormatToMillis.
        String month = String.format("%02d", cal.get(Calendar.MONTH) + 1);
        String day = String.format("%02d", cal.get(Calendar.DAY_OF_MONTH));

        StringBuilder sb = new StringBuilder();
        sb.append(year).append("-").append(month).append("-").append(day);
        Log.d("p28", "millis to day result: " + sb.toString());

        return sb.toString();
    }

    // A spinner value of 0 means the automatically computed average is used.
    public static int representPeriodValueInDays(int periodDurationSelectedInSpinner, SharedPreferences sp) {
        if (periodDurationSelectedInSpinner == 0) {
            // Falls back to 28 when no average has been stored yet.
            return (sp.getInt("period_auto_average", 28));
        } else {
            // Spinner position n means n + 20 days, so position 8 gives a 28-day cycle.
            return periodDurationSelectedInSpinner + 20;
        }
    }

    // A spinner value of 0 means the automatically computed average is used.
    public static int representDurationValueInDays(int periodDurationSelectedInSpinner, SharedPreferences sp) {
        if (periodDurationSelectedInSpinner == 0) {
            // Falls back to 5 when no bleeding average has been stored yet.
            return (sp.getInt("bleeding_auto_average", 5));
        } else {
            // Spinner position n means n + 2 days, so position 3 gives 5 bleeding days.
            return periodDurationSelectedInSpinner + 2;
        }
    }

    /**
     * Joins the lines without their terminators, because readLine strips them. The stream is
     * closed even when reading throws.
     */
    public static String convertInputStreamToString(InputStream inputStream) throws IOException {

        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

        String result = "";
        String line;

        try {
            while ((line = bufferedReader.readLine()) != null) {
                result += line;
            }
        } finally {
            inputStream.close();
        }

        return result;
    }

    /**
     * Sets a "required" error on the field for blank input and a format error for a non-matching
     * address. Returns true only when neither error was set.
     */
    public static boolean validateEmailInput(Context context, EditText usernameInput) {
        String username = usernameInput.getText().toString().trim();
        boolean isValidEmail = false;
        if (username.length() == 0) {
            usernameInput.setError(context.getResources().getString(R.string.sign_in_registration_email_required));
        } else {
            if (!isValidEmail(username)) {
                usernameInput.setError(context.getResources().getString(R.string.sign_in_registration_email_format));
            } else {
                isValidEmail = true;
            }
        }

        return isValidEmail;
    }

    /**
     * Sets an error on the field for an empty or too-short trimmed password, and returns true only
     * when neither applies.
     */
    public static boolean validatePasswordInput(Context context, EditText passwordInput) {
        boolean isValidPassword = false;
        String password = passwordInput.getText().toString().trim();
        Resources resources = context.getResources();
        if (TextUtils.isEmpty(password)) {
            passwordInput.setError(resources.getString(R.string.sign_in_registration_password_is_missing));
        } else if (password.length() < PASSWORD_MIN_LENGTH) {
            passwordInput.setError(resources.getString(R.string.sign_in_registration_email_min_length));
        } else {
            isValidPassword = true;
        }
        return isValidPassword;
    }

    public static boolean validateInputData(Context context, EditText usernameInput, EditText passwordInput,
            EditText repeatPasswordInput) {
        // Both validators run before their results are combined, so the email and password fields
        // show their errors together instead of stopping at the first failure.
        boolean emailChecker = validateEmailInput(context, usernameInput);
        boolean passChecker = validatePasswordInput(context, passwordInput);
        // The repeat field is compared only once the password itself is valid, using trimmed
        // values on both sides.
        if (passChecker) {
            String password = passwordInput.getText().toString().trim();
            String repeatPassword = repeatPasswordInput.getText().toString().trim();
            if (!password.equals(repeatPassword)) {
                passChecker = false;
                repeatPasswordInput.setError(context.getResources()
                        .getString(R.string.sign_in_registration_pass_matching));
            }
        }
        return emailChecker && passChecker;
    }

    private static boolean isValidEmail(String email) {
        // Requires a local part of letters, digits, underscores, hyphens or plus signs with
        // optional dotted segments, then a domain whose final label has at least two letters.
        String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*"
                + "@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Stores dayInMillis moved back by the bleeding length minus one, but only when dayInMillis is
     * not earlier than the value already stored.
     */
    public static void saveLastBleedingPrediction(long dayInMillis, Context context) {
        SharedPreferences preferences = context.getSharedPreferences("utils", Context.MODE_PRIVATE);

        // With no stored value the default equals dayInMillis, so the first call always writes.
        long currentLastDay = preferences.getLong("last_bleeding_predict", dayInMillis);
        if (dayInMillis >= currentLastDay) {
            SharedPreferences sp = context.getSharedPreferences("period_app_averages", Context.MODE_PRIVATE);
            int bleedingDays = Utils.representDurationValueInDays(
                    sp.getInt("bleedingDurationSelectedValue", 0), sp);
            SharedPreferences.Editor editor = preferences.edit();
            // Steps back bleedingDays - 1 days: with 5 bleeding days, day 10 is stored as day 6.
            long tempDay = dayInMillisPlusDays(dayInMillis, (bleedingDays - 1) * -1);
            editor.putLong("last_bleeding_predict", tempDay);
            editor.apply();
        }

    }

    public static void saveLastStartBleeding(long dayInMillis, Context context) {
        SharedPreferences preferences = context.getSharedPreferences("utils", Context.MODE_PRIVATE);

        // Only ever moves forward: a day earlier than the stored one is ignored, and the default
        // equal to dayInMillis makes the first call write.
        long currentLastDay = preferences.getLong("last_start_bleeding", dayInMillis);
        if (dayInMillis >= currentLastDay) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("last_start_bleeding", dayInMillis);
            editor.apply();
        }
    }

    /**
     * Removes both keys in one editor, so they are applied together.
     */
    public static void deleteLastStartBleedingAndBleedingPrediction(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("utils", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("last_start_bleeding");
        editor.remove("last_bleeding_predict");
        editor.apply();
    }

    public static void hideSoftKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);

        // A null active network means no connection, and a connection that is still being set up
        // also counts as available.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }

    /**
     * Counts whole calendar days from the earlier moment to the later one and negates the count
     * when the first argument is later. Example: from midnight of day 1 to noon of day 3, the loop
     * steps to days 2, 3 and 4, overshoots, and drops one, giving 2. Swapping the arguments gives
     * -2, and equal arguments give 0.
     */
    public static int daysBetween(long dayInMillis1, long dayInMillis2) {

        long start = dayInMillis1;
        long end = dayInMillis2;

        int negative = 1;
        if (start > end) {
            start = dayInMillis2;
            end = dayInMillis1;
            negative = -1;
        }

        Calendar cal = Calendar.getInstance(TimeZone.getDefault());

        cal.setTimeInMillis(start);
        int counter = 0;
        // Steps one calendar day at a time so that DST changes are respected. Whole days are
        // counted, so a part day at the end is left out.
        while (cal.getTimeInMillis() < end) {
            cal.add(Calendar.DAY_OF_YEAR, 1);
            counter++;
        }
        // An overshoot means the last step went past the end, so that final day was not whole.
        if (cal.getTimeInMillis() > end) {
            counter--;
        }

        return counter * negative;
    }

}

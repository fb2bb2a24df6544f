/*
 * Schedules at most one AlarmManager alarm per notification type, period or ovulation, at the next
 * predicted start date minus a lead time the user chose. refreshNotifications runs both setters.
 * Each setter reads its switch and lead days from the utils preferences and asks MainDatasource
 * for future start dates. It then either schedules through setNotificationDays and setAlarm or
 * cancels through clearAllSetupNotificationsForType. The notification type is also the
 * PendingIntent request code, so setting or clearing one type never touches the other. Setting an
 * alarm also enables the boot receiver component.
 */
package org.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.Period28App;
import org.zenvatro.MainDatasource;
import org.zenvatro.Utilities;
import org.pelrirel.period28.Consts;
import org.receivers.PeriodBootCompletedReceiver;
import org.belsalin.AlarmReceiver;

/**
 * Class to hold all the notifications related code
 * Entry point in this class is refreshNotifications
 */

public class NotificationsUtil {

    /**
     * Responsible for managing the forward period and ovulation Notification alarms
     * @param context Context to pull data
     */
    public static void refreshNotifications(Context context) {
        Log.d("sadasdasdas", "REfreshing");
        setFuturePeriodsNotifications(context);
        setFutureOvulationNotifications(context);
    }

    public static void setFuturePeriodsNotifications(Context context) {
        SharedPreferences sp = context.getSharedPreferences("utils", Context.MODE_PRIVATE);
        int notificationSelectedPeriodDays = sp.getInt("notificationSelectedPeriodDays", 1);
        // The lead time defaults to 1 day; for example, 2 days gives 172800000 ms, which is
        // subtracted from each start date.
        long daysBeforePeriod = TimeUnit.DAYS.toMillis(notificationSelectedPeriodDays);
        Period28App.publishToAMQP("Notifications.setFuturePeriodsNotifications", "notificationSelectedPeriodDays",
                notificationSelectedPeriodDays, "daysBeforePeriod", daysBeforePeriod);
        MainDatasource instance = MainDatasource.getInstance(context);
        // Start dates are requested from the displayed month with 6 as the count ahead;
        // setNotificationDays walks them in list order.
        List <Long> futurePeriodStartDatesForMonthsAhead = instance.getFuturePeriodStartDatesForMonthsAhead(instance.currentDisplayedMonth, 6);
        // Period alarms default to on when the key is unset, while ovulation alarms default to
        // off.
        boolean isMenstruationAlarmOn = sp.getBoolean("isMenstruationAlarmOn", true);
        // When the switch is off the alarm already set is cancelled.
        if (isMenstruationAlarmOn) {
            setNotificationDays(daysBeforePeriod, futurePeriodStartDatesForMonthsAhead, context, Consts.PERIOD_NOTIFICATION_CODE);
        } else {
            clearAllSetupNotificationsForType(context, Consts.PERIOD_NOTIFICATION_CODE);
        }
    }

    public static void setFutureOvulationNotifications(Context context) {
        SharedPreferences sp = context.getSharedPreferences("utils", Context.MODE_PRIVATE);
        // Same lead-day logic as for periods, stored under its own key with a default of 1.
        int notificationSelectedOvulationDays = sp.getInt("notificationSelectedOvulationDays", 1);
        long daysBeforeOvulation = TimeUnit.DAYS.toMillis(notificationSelectedOvulationDays);
        Period28App.publishToAMQP("Notifications.setFutureOvulationNotifications", "notificationSelectedOvulationDays",
                notificationSelectedOvulationDays, "daysBeforeOvulation", daysBeforeOvulation);
        MainDatasource instance = MainDatasource.getInstance(context);
        List<Long> futureOvulationStartDatesForMonthsAhead = instance.getFutureOvulationStartDatesForMonthsAhead
                (instance.currentDisplayedMonth, 6);
        // Off by default, so ovulation alarms are cleared until the user turns them on.
        boolean isOvulationAlarmOn = sp.getBoolean("isOvulationAlarmOn", false);
        if (isOvulationAlarmOn) {
            setNotificationDays(daysBeforeOvulation, futureOvulationStartDatesForMonthsAhead, context, Consts.OVULATION_NOTIFICATION_CODE);
        } else {
            clearAllSetupNotificationsForType(context, Consts.OVULATION_NOTIFICATION_CODE);
        }
    }

    // set AlarmManager with the next available alarm dates

    private static void setNotificationDays(long savedDaysBefore, List<Long>
            futureStartDatesForMonthsAhead, Context context, int notificationType) {
        // Starts empty so the first date always counts as new; a later entry whose formatted date
        // equals the previous one is skipped.
        String lastDate = "";
        Log.d("sadasdasdas", "futureStartDatesForMonthsAhead size " + futureStartDatesForMonthsAhead.size() + " for " +
                        "notification type " + notificationType);
        // With no predicted dates, any pending alarm of this type is cancelled.
        if (futureStartDatesForMonthsAhead.size() <= 0) {
            clearAllSetupNotificationsForType(context, notificationType);
        }
        else {
            long today = System.currentTimeMillis();
            for (int i = 0; i < futureStartDatesForMonthsAhead.size(); i++) {
                long data = futureStartDatesForMonthsAhead.get(i);
                // For example, a start at time D with a 1-day lead gives D minus 86400000 ms.
                long timeStampForNotification = data - savedDaysBefore;
                String date = Utilities.getDate(timeStampForNotification, Utilities.DATE_TIME_FULL_FORMAT);
                Period28App.publishToAMQP("Notifications.setNotificationDays-Entry", "data",
                        data, "timeStampForNotification", timeStampForNotification, "alarmLaunchHumanReadableDate",
                        date, "lastDate", lastDate);
                Log.d("sadasdasdas", "i " + i + " date " + date);
                if (!lastDate.equals(date)) {
                    Period28App.publishToAMQP("Notifications.setNotificationDays-BeforeSetAlarm",
                            "timeStampForNotification", timeStampForNotification, "alarmLaunchHumanReadableDate", date);
                    lastDate = date;
                    // Past reminder times are passed over; if none lies after now, the loop ends
                    // without scheduling or cancelling, and any earlier alarm stays in place.
                    if (timeStampForNotification > today) {
                        // Index i is passed as alarmCode, which appears only in the published
                        // event; the PendingIntent itself is keyed by notificationType.
                        setAlarm(context, timeStampForNotification, i, notificationType);
                        return; // only the next future alarm is set per notification type

                    }
                }
            }
        }
    }


    // set AlarmManager to launch the alarm receiver and enable the boot receiver
    public static void setAlarm(Context context, long timeStampForLaunch, int alarmCode, int notificationType) {
        Period28App.publishToAMQP("Notifications.setAlarm", "timeStampForLaunch", timeStampForLaunch,
                "alarmLaunchHumanReadableDate", Utilities.getDate(timeStampForLaunch, Utilities.DATE_TIME_FULL_FORMAT),
                "alarmCode", alarmCode, "notificationType", notificationType);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("notificationType", notificationType);
        // FLAG_UPDATE_CURRENT so an existing pending intent gets the current extras
        PendingIntent pi = PendingIntent.getBroadcast(context, notificationType, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Log.d("sadasdasdas", "timeStampForLaunchTest " + Utilities.getDate(timeStampForLaunch, Utilities.DATE_TIME_FULL_FORMAT));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first drops any alarm this PendingIntent already holds before the new time is
        // set; RTC_WAKEUP uses wall-clock time and wakes the device.
        alarmManager.cancel(pi);
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeStampForLaunch, pi);
        // AlarmManager alarms are lost on reboot, so the boot receiver is switched on whenever it
        // is disabled or in its default state; DONT_KILL_APP keeps the app running during the
        // change.
        ComponentName bootReceiver = new ComponentName(context, PeriodBootCompletedReceiver.class);
        PackageManager pm = context.getPackageManager();
        int componentEnabledSetting = pm.getComponentEnabledSetting(bootReceiver);
        if (componentEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
                componentEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            Period28App.publishToAMQP("Notifications.setAlarm-EnablingBootReceiverComponent");
            pm.setComponentEnabledSetting(bootReceiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    // cancel the alarm for the given notification type in the AlarmManager
    public static void clearAllSetupNotificationsForType(Context context, int notificationType) {
        Log.d("sadasdasdas", "clearAllSetupNotificationsForType for type" + notificationType);
        Period28App.publishToAMQP("Notifications.clearAllSetupNotificationsForType",
                "notificationType", notificationType);
        Intent intent = new Intent(context, AlarmReceiver.class);
        // Same component and request code as in setAlarm; extras are not part of PendingIntent
        // matching, so this matches the scheduled alarm for the type even after
        // FLAG_CANCEL_CURRENT replaces the PendingIntent.
        PendingIntent pi = PendingIntent.getBroadcast(context, notificationType, intent, PendingIntent
                .FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pi);
    }

    /**
     * Static method to reset the period notification preferences to default values
     * @param context Context to pull data stored in preferences
     */
    public static void resetPeriodNotificationDataToPrefs(Context context) {
        // Writes the period defaults, switch on and a 2-day lead, without touching alarms; the new
        // values take effect the next time setFuturePeriodsNotifications runs.
        SharedPreferences preferences = context.getSharedPreferences("utils", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isMenstruationAlarmOn", true);
        editor.putInt("notificationSelectedPeriodDays", 2);
        editor.apply();
    }
}

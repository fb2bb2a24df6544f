/*
 * Tests for the period, ovulation and pap-smear reminders, read through Robolectric's alarm and
 * notification shadows. alarm(type) is used with 0 for the period alarm, 1 for ovulation and 2 for
 * the pap smear. fire sends that alarm's PendingIntent and returns the newest notification posted.
 * The boot test clears every alarm and then expects the boot broadcast to schedule them again.
 */
package org.pelrirel.period28;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import hirondelle.date4j.DateTime;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.receivers.PeriodBootCompletedReceiver;
import org.robolectric.shadows.ShadowAlarmManager;

public class RemindersTest extends AppTest {

    private Notification fire(int notificationType) throws Exception {
        // Sends the alarm's PendingIntent as the system would when it goes off, then idles so the
        // receiver can post.
        alarm(notificationType).operation.send();
        idle();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        // Takes the last notification posted; if none was posted this throws.
        return notifications.get(notifications.size() - 1);
    }

    private void assertShows(int text, Notification notification) {
        assertEquals(app().getString(text), shadowOf(notification).getContentText());
        // Tapping the notification must open MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void eachReminderPostsItsNotification() throws Exception {
        DateTime periodStart = today().minusDays(10);
        guestWithBleeding(periodStart, 5);
        // The ovulation reminder only runs with this flag on in the "utils" preferences.
        app().getSharedPreferences("utils", 0).edit().putBoolean("isOvulationAlarmOn", true).commit();
        start();

        // The alarm is set 27 days after the start, the day before the bleeding predicted at +28.
        assertEquals(millis(periodStart) + TimeUnit.DAYS.toMillis(28 - 1), alarm(0).triggerAtTime);
        assertShows(R.string.notification_period_text, fire(0));
        // The ovulation alarm is set at 28 + 12 - 1 = 39 days, the day before the predicted
        // ovulation at +40.
        assertEquals(millis(periodStart) + TimeUnit.DAYS.toMillis(28 + 12 - 1), alarm(1).triggerAtTime);
        assertShows(R.string.notification_ovulation_text, fire(1));

        openDay(today());
        // Tapping the pap-smear item schedules a reminder 365 days from today; tapping it again
        // cancels it.
        tap(activity.getString(R.string.others_pap_text));
        assertEquals(millis(today().plusDays(365)), alarm(2).triggerAtTime);
        assertShows(R.string.notification_pap_smear_text, fire(2));

        tap(activity.getString(R.string.others_pap_text));
        assertNull(alarm(2));
    }

    @Test
    public void ovulationReminderFollowsTheNewestPeriod() {
        // two periods 10 days apart in one month; the older one's next ovulation would still be ahead
        DateTime newest = today().getDay() < 20 ? today().getStartOfMonth().minusDays(1) : today();
        guestWithBleeding(newest.minusDays(10), 1);
        guestWithBleeding(newest, 1);
        app().getSharedPreferences("utils", 0).edit().putBoolean("isOvulationAlarmOn", true).commit();
        start();

        // The alarm is counted from the newer period: 39 days after it.
        assertEquals(millis(newest) + TimeUnit.DAYS.toMillis(28 + 12 - 1), alarm(1).triggerAtTime);
    }

    @Test
    public void bootSetsTheAlarmsAgain() {
        DateTime periodStart = today().minusDays(10);
        guestWithBleeding(periodStart, 5);
        start();
        // The period alarm's time before the reboot, compared again at the end.
        long periodAlarm = alarm(0).triggerAtTime;
        ComponentName bootReceiver = new ComponentName(app(), PeriodBootCompletedReceiver.class);
        // The boot receiver must be enabled to get the boot broadcast.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app().getPackageManager().getComponentEnabledSetting(bootReceiver));

        // a reboot: the process and its alarms are gone
        controller.pause().stop().destroy();
        AlarmManager alarmManager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // Cancels every scheduled alarm through AlarmManager, so none survive into the fresh
        // process.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            alarmManager.cancel(alarm.operation);
        }
        freshProcess();
        assertNull(alarm(0));

        // The boot broadcast alone must bring back the period alarm at the same time as before.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();

        assertEquals(periodAlarm, alarm(0).triggerAtTime);
    }
}

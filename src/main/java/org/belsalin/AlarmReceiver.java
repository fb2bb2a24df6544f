/*
 * Turns an alarm broadcast into a status-bar reminder. The int extra picks the text and icon, and
 * an absent or unknown code falls back to the period reminder. The same code is used as the
 * notification id and as the request code of the tap intent that opens MainActivity. On Android 8
 * and later the notification is posted through one shared channel, which is created on every call.
 */
package org.belsalin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.pelrirel.period28.Consts;
import org.pelrirel.period28.MainActivity;
import org.pelrirel.period28.R;

/**
 * Posts the reminder named by the extra "notificationType": 0 period coming, 1 ovulation coming,
 * 2 yearly pap smear. Tapping it opens MainActivity.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        // An absent extra means the period reminder, and the default branch of the switch also
        // catches any other unknown value.
        int notificationType = intent.getIntExtra("notificationType", Consts.PERIOD_NOTIFICATION_CODE);
        int text;
        int icon;
        switch (notificationType) {
            case Consts.OVULATION_NOTIFICATION_CODE:
                text = R.string.notification_ovulation_text;
                icon = R.drawable.ovulation;
                break;
            case Consts.PAP_SMEAR_NOTIFICATION_CODE:
                text = R.string.notification_pap_smear_text;
                icon = R.drawable.other;
                break;
            default:
                text = R.string.notification_period_text;
                icon = R.drawable.normal;
                break;
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Android 8 (API 26) and later show no notification without a channel. Creating a channel
        // whose id already exists updates its name and importance rather than adding a second one,
        // so this can run on every alarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notifications), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // The tap intents are otherwise identical, so the request code is what keeps one
        // PendingIntent per type. Without it, one type's intent would take the place of another's.
        PendingIntent openApp = PendingIntent.getActivity(context, notificationType,
                new Intent(context, MainActivity.class), 0);
        builder.setSmallIcon(icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(text))
                .setContentIntent(openApp)
                .setAutoCancel(true);
        // Each type always uses the same id. A second reminder of one type replaces the first,
        // while reminders of different types show side by side.
        manager.notify(notificationType, builder.build());
    }
}

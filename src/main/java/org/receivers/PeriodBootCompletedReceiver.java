package org.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.utils.FileSaveAndRetrieve;
import org.utils.NotificationsUtil;
import org.zenvatro.MainDatasource;

/**
 * Alarms do not outlive a reboot: this sets them again from the saved data. The manifest keeps it
 * disabled until NotificationsUtil.setAlarm enables it.
 */
public class PeriodBootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            FileSaveAndRetrieve.readFromFile(MainDatasource.getInstance(context), context);
            NotificationsUtil.refreshNotifications(context);
        }
    }
}

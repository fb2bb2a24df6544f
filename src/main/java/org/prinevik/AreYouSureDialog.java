/*
 * Asks the user to confirm a keep-data choice made in the parent dialog. Yes queues every
 * user-filled day for the local choice, or nothing for the server choice. It then saves that
 * queue, starts an AllDataSender and dismisses the parent, and the calendar opens once sending
 * finishes. No shows the parent's dialog again, so the parent must be a DialogFragment whose
 * dialog still exists.
 */
package org.prinevik;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.HashSet;
import java.util.Map;

import org.Taldevex.DataSenderCallback;
import org.pelrirel.period28.AllDataSender;
import org.pelrirel.period28.Day;
import org.pelrirel.period28.MainActivity;
import org.pelrirel.period28.R;
import org.utils.FileSaveAndRetrieve;
import org.zenvatro.MainDatasource;

/**
 * Confirms the choice of DataToKeepAlertDialog, its parent. The argument "isSelectedServer" tells
 * it: true keeps the server's data in place of the local, false uploads the local data. No brings
 * the hidden keep-data dialog back.
 */
public class AreYouSureDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The caller must set the arguments. Without the key, the default false selects uploading
        // the local data.
        final boolean isSelectedServer = getArguments().getBoolean("isSelectedServer");
        // Back and outside taps cannot close this dialog, so the user must answer and the parent's
        // dialog is not left hidden for good.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setMessage(isSelectedServer ? R.string.are_you_sure_server : R.string.are_you_sure_local)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        keepData(isSelectedServer);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((DialogFragment) getParentFragment()).getDialog().show();
                    }
                })
                .create();
    }

    private void keepData(boolean isSelectedServer) {
        // The host must be MainActivity, because its loader dialog and calendar are used below.
        final MainActivity activity = (MainActivity) getActivity();
        MainDatasource mainDatasource = MainDatasource.getInstance(activity);
        HashSet<Day> daysToSend = new HashSet<Day>();
        if (!isSelectedServer) {
            // Collects the days of every month into one set.
            for (Map<String, Day> month : mainDatasource.getUserFilledMonthsData().values()) {
                daysToSend.addAll(month.values());
            }
        }
        // With nothing queued, AllDataSender uploads nothing and only downloads the server's data.
        mainDatasource.setDaysToCacheForSyncWithServer(daysToSend);
        FileSaveAndRetrieve.writeToFileSyncWithServer(mainDatasource, activity);
        new AllDataSender(activity, activity.getInstanceLoaderDialog(), true, new DataSenderCallback() {
            @Override
            public void onDataSent(int responseCode) {
                // Runs whatever the response code is, failure included.
                activity.openCalendarView(true);
            }
        }).execute();
        ((DialogFragment) getParentFragment()).dismiss();
    }
}

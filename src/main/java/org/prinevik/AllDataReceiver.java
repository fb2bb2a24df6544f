/*
 * Rebuilds the local cycle data from JSON on a background thread, then reports success through a
 * callback. The constructor can build a loading dialog, which onPreExecute shows. doInBackground
 * takes the JSON cached in the "utils" prefs under "responseJSON", or the parser's full-data
 * string when none is cached. It then empties the user-filled months map, extracts the JSON into
 * the data source, applies server settings, reloads the displayed month and refreshes
 * notifications. onPostExecute dismisses the dialog and passes OK to the callback.
 */
package org.prinevik;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

import org.Taldevex.DataSenderCallback;
import org.Taldevex.HttpStatusCodes;
import org.zenvatro.MainDatasource;
import org.pelrirel.period28.JSONDataParser;
import org.pelrirel.period28.R;
import org.utils.NotificationsUtil;

public class AllDataReceiver extends AsyncTask<Void, Void, Void> {
    private Context context;
    private LoaderDialog loaderDialog;
    private DataSenderCallback senderCallback;

    public AllDataReceiver(Context context, boolean showLoadingDialog, DataSenderCallback senderCallback) {
        this.context = context;
        this.senderCallback = senderCallback;

        if (showLoadingDialog) {
            loaderDialog = new LoaderDialog(context);
            loaderDialog.setTitle(R.string.sync_data);
            loaderDialog.setMessage(context.getResources().getString(R.string.download_data));
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (loaderDialog != null) {
            loaderDialog.show();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {

        Log.d("sadasdasdas","AllDataReceiver ");
        JSONDataParser dataParser = new JSONDataParser(context);

        SharedPreferences sp = context.getSharedPreferences("utils", Context.MODE_PRIVATE);
        String jsonData = sp.getString("responseJSON", "");

        // A missing key returns the empty default, so both a missing and an empty cached string
        // fall back to the parser's own output.
        if (jsonData.length() == 0) {
            jsonData = dataParser.getAllDataToJSONString();
        }

        MainDatasource mainDatasource = MainDatasource.getInstance(context);
        // Order matters: the map is replaced before extraction, and the displayed month is
        // reloaded only after parsing and the settings update.
        mainDatasource.setUserFilledMonthsData(new HashMap<>());

        dataParser.extractAllDataFromJSON(jsonData);
        dataParser.updateSettingsFromServer(context);
        mainDatasource.reloadMonthDataAndBuffersForCurrentDisplayedMonth();

        NotificationsUtil.refreshNotifications(context);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (loaderDialog != null) {
            loaderDialog.dismiss();
        }

        if (senderCallback != null) {
            // doInBackground passes no status here, so the callback always receives OK.
            senderCallback.onDataSent(HttpStatusCodes.OK.value());
        }
    }
}

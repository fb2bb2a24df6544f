/*
 * Fetches settings from the server through JSONDataParser on a background thread, then notifies
 * the caller on the UI thread through OnFinishCallback so it can refresh its views.
 */
package org.belsalin;

import android.content.Context;
import android.os.AsyncTask;

import org.pelrirel.period28.JSONDataParser;

public class UpdateSettingsTask extends AsyncTask<Void, Void, Void> {

    private Context context;

    private OnFinishCallback callback;

    UpdateSettingsTask(Context context, OnFinishCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (context != null) {
            JSONDataParser jsonDataParser = new JSONDataParser(context);
            jsonDataParser.updateSettingsFromServer(context);
        }

        return null;
    }

    /**
     * Runs on the UI thread after doInBackground; a null callback is simply skipped.
     */
    @Override
    protected void onPostExecute(Void aVoid) {
        if (callback != null) {
            callback.onFinishCallback();
        }
    }

    public interface OnFinishCallback {
        void onFinishCallback();
    }
}

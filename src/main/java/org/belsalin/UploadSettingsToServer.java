/*
 * Pushes the current settings to the server on a background thread, but only when the stored
 * profile marks a user as logged in; otherwise it only logs offline mode.
 */
package org.belsalin;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.pelrirel.period28.Consts;
import org.pelrirel.period28.JSONDataParser;

public class UploadSettingsToServer extends AsyncTask<Void, Void, Void> {

    private Context context;

    UploadSettingsToServer(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        int isLogged = context
                .getSharedPreferences("user_profile_data", Context.MODE_PRIVATE)
                .getInt("is_logged", Consts.NOT_LOGGED_VALUE);

        if (isLogged == Consts.LOGGED_USER) {
            JSONDataParser jsonDataParser = new JSONDataParser(context);
            // The server response is only written to the log and not passed back to any caller.
            String response = jsonDataParser.updateSettingsToServer();

            Log.i("Upload Settingss", response);

        } else {
            Log.i("Offline mode", "There is not user");
        }

        return null;
    }
}

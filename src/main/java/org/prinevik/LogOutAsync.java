/*
 * Signs the user out on a background thread behind a loading dialog, then shows a toast.
 * doInBackground wipes the "user_profile_data" and "utils" prefs. It empties "period_app_averages"
 * but keeps the chosen language and writes the not-logged flag. It then drops the cached Settings
 * instance and the calendar adapter's runtime objects, logs out through LoginManager and clears
 * period, ovulation and Pap smear notifications. The returned string is always empty.
 */
package org.prinevik;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.facebook.login.LoginManager;

import org.pelrirel.period28.CalendarGridViewAdapter;
import org.pelrirel.period28.Consts;
import org.pelrirel.period28.MainActivity;
import org.pelrirel.period28.R;
import org.utils.NotificationsUtil;
import org.zenvatro.Settings;

public class LogOutAsync extends AsyncTask<Void, Void, String> {
    private Context context;
    private LoaderDialog loaderDialog;

    public LogOutAsync(Context context) {
        this.context = context;
        loaderDialog = new LoaderDialog(context);
        loaderDialog.setMessage(context.getResources().getString(R.string.loading_alert_dialog_please_wait_text));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        loaderDialog.show();
    }

    @Override
    protected String doInBackground(Void... params) {
        SharedPreferences sp = context.getSharedPreferences("user_profile_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // apply() updates the in-memory prefs at once and writes to disk later, so later reads in
        // this process already see the cleared values.
        editor.clear().apply();
        sp = context.getSharedPreferences("utils", Context.MODE_PRIVATE);
        editor = sp.edit();
        editor.clear().apply();

        sp = context.getSharedPreferences("period_app_averages", Context.MODE_PRIVATE);
        String[] languagesArrayCodes = context.getResources().getStringArray(R.array.languages_array_codes);
        // Both language values are read before the clear and written back after it. For stored
        // index 2 with no text code, the text code becomes languagesArrayCodes[2].
        int languageCode = sp.getInt(Consts.LANG_VALUE_PREFS, 0);
        String languageTextCode = sp.getString(Consts.LANG_VALUE_CODE_PREFS, languagesArrayCodes[languageCode]);
        editor = sp.edit();
        editor.clear().apply();
        // A fresh editor is used after the applied clear. Its puts land after the clear, so the
        // file ends holding only the language pair and is_logged.
        editor = sp.edit();
        editor.putInt(Consts.LANG_VALUE_PREFS, languageCode);
        editor.putString(Consts.LANG_VALUE_CODE_PREFS, languageTextCode);
        editor.putInt("is_logged", Consts.NOT_LOGGED_VALUE);
        editor.apply();
        // the next user's settings are read again from the cleared preferences
        Settings.setsInstance(null);

        CalendarGridViewAdapter.clearRunTimeListOfObjects();
        LoginManager.getInstance().logOut(); //Sign out the facebook user

        clearNotifications();

        return "";
    }

    /**
     * Clears all the notifications
     */
    private void clearNotifications() {
        NotificationsUtil.clearAllSetupNotificationsForType(context, Consts.PERIOD_NOTIFICATION_CODE);
        NotificationsUtil.clearAllSetupNotificationsForType(context, Consts.OVULATION_NOTIFICATION_CODE);
        NotificationsUtil.clearAllSetupNotificationsForType(context, Consts.PAP_SMEAR_NOTIFICATION_CODE);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Toast.makeText(context, R.string.successfully_logged_out_text, Toast.LENGTH_LONG).show();
        loaderDialog.dismiss();

        // The Google sign-out and the navigation happen only when the context is a MainActivity.
        // The toast and the dismiss always run.
        if (context instanceof MainActivity) {
            ((MainActivity) context).showSignedOutUI();
            ((MainActivity) context).openSignInMethodsFragment();
        }
    }
}

package org.prinevik;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import org.Taldevex.DataSenderCallback;
import org.Taldevex.HttpStatusCodes;
import org.zenvatro.MainDatasource;
import org.pelrirel.period28.AllDataSender;
import org.pelrirel.period28.Consts;
import org.pelrirel.period28.MainActivity;
import org.json.JSONException;
import org.json.JSONObject;
import org.utils.FileSaveAndRetrieve;
import org.utils.NotificationsUtil;
import org.utils.Utils;

/**
 * Abstract class that is inherited by every async task in Sign in functionality
 */
public abstract class SignInAsyncTask<P, U> extends AsyncTask<P, U, String> {
    /**
     * Message id meaning that no loading dialog is shown
     */
    protected static final int NO_LOADING = -1;

    /**
     * Activity the task runs for
     */
    protected FragmentActivity context;
    /**
     * Null when the task was constructed with NO_LOADING.
     */
    private LoaderDialog loaderDialog;
    private String userEmail;

    public SignInAsyncTask(FragmentActivity context, @StringRes int loadingDialogMessage, String userEmail) {
        this.context = context;
        this.userEmail = userEmail;

        // NO_LOADING (-1) skips the dialog. Any other value must be a string resource id.
        if (loadingDialogMessage != NO_LOADING) {
            loaderDialog = new LoaderDialog(context);
            loaderDialog.setMessage(context.getResources().getString(loadingDialogMessage));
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
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (loaderDialog != null) {
            loaderDialog.dismiss();
        }

        // A null or empty result, such as from a failed request, only dismisses the dialog.
        if (!TextUtils.isEmpty(result) && context != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);

                // "period28auth" takes precedence: when it is present, the error keys are not
                // inspected. A false from checkForField makes it a silent no-op.
                if (jsonObject.has("period28auth")) {
                    if (checkForField(jsonObject)) {
                        String period28userID = jsonObject.getString("period28auth");

                        // Login data is written to prefs before updateData starts the upload.
                        saveLoginDataToPrefs(period28userID);
                        updateData(context);
                    }
                } else if (jsonObject.has("error_field") || jsonObject.has("error")) {
                    onExecutionError(jsonObject);
                }
            } catch (JSONException e) {

                // Malformed JSON is only logged. Neither onExecutionError nor the success path
                // runs.
                e.printStackTrace();
            }

        }
    }

    /**
     * Uploads data to server and refresh UI
     */
    private void updateData(final Context context) {
        // The same loaderDialog, already dismissed above and possibly null, is handed on. Any
        // non-OK status reloads the datasource from file, and the calendar opens either way. The
        // notification reset below runs right after the upload starts, not when it finishes.
        new AllDataSender(context, loaderDialog, true, new DataSenderCallback() {
            @Override
            public void onDataSent(int statusCode) {
                if (!HttpStatusCodes.OK.equalTo(statusCode)) {
                    MainDatasource mainDatasource = MainDatasource.getInstance(context);
                    FileSaveAndRetrieve.readFromFile(mainDatasource, context);
                } else {
                    Toast.makeText(context, successToastMessage(context), Toast.LENGTH_SHORT).show();
                }

                if (context instanceof MainActivity) {
                    ((MainActivity) context).openCalendarView(true);
                }
            }
        }).execute();

        // Reset the period notification data in the prefs
        NotificationsUtil.resetPeriodNotificationDataToPrefs(context);
    }

    /**
     * callback for when an error occurs during the execution of the server
     *
     * @param serverResponse json response of the server
     */
    abstract void onExecutionError(JSONObject serverResponse);

    /**
     * @param context context used to get resources
     * @return message that should be shown to the user when he/she success log in
     */
    abstract String successToastMessage(Context context);

    /**
     * Used to check if the server respond has required fields.
     *
     * @return true by default
     */
    protected boolean checkForField(JSONObject serverResponse) {
        // Subclasses override this to reject a response that has "period28auth". Returning false
        // skips saving and the data update.
        return true;
    }

    /**
     * Saves the login data received by the server and user's email to prefs for later uses
     *
     * @param authorization authorization id received from the server
     * @throws JSONException
     */
    private void saveLoginDataToPrefs(String authorization) throws JSONException {
        SharedPreferences sharedPreferences = context.getSharedPreferences("user_profile_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("user_id", authorization);
        // is_logged is stored as 2. The sign-out paths set it to 0, and RegisterFragment treats
        // any non-zero value as logged in.
        editor.putString("user_id_md5", Utils.getMD5(authorization));
        editor.putString("user_email", userEmail);
        editor.putInt("is_logged", Consts.LOGGED_USER);
        editor.apply();
    }
}

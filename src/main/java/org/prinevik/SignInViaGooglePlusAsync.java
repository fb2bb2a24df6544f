/*
 * Runs a Google Plus sign-in on the SignInAsyncTask flow and passes the email given to the
 * constructor to the base class. The background step sends the first String argument through
 * ServerRequestsManager and returns its reply. A reply with an action key passes checkForField, an
 * error_field key triggers the problem toast, and success shows the logged-in toast.
 */
package org.prinevik;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import org.pelrirel.period28.R;
import org.json.JSONObject;

public class SignInViaGooglePlusAsync extends SignInAsyncTask<String,Void> {

    public SignInViaGooglePlusAsync(FragmentActivity context, String userEmail) {
        super(context, R.string.fetching_profile_data_from_google_plus,userEmail);
    }

    @Override
    protected String doInBackground(String... activities) {
        ServerRequestsManager serverRequestsManager = new ServerRequestsManager();
        return serverRequestsManager.trySignInViaGooglePlus(activities[0]);
    }

    @Override
    protected boolean checkForField(JSONObject serverResponse) {
        return serverResponse.has("action");
    }

    @Override
    void onExecutionError(JSONObject serverResponse) {
        if (serverResponse.has("error_field")) {
            Toast.makeText(context,context.getResources().getString(R.string.problem_occurred),Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    String successToastMessage(Context context) {
        return context.getResources().getString(R.string.sign_in_logged_successfully_toast);
    }

}

/*
 * Runs a Facebook sign-in on the SignInAsyncTask flow: the background step sends the first
 * AccessToken through ServerRequestsManager and returns the server's string reply. checkForField
 * passes when the reply holds an action key. An error toast appears only when the reply names an
 * error_field, and success uses the logged-in toast text.
 */
package org.prinevik;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.facebook.AccessToken;

import org.pelrirel.period28.R;
import org.json.JSONObject;

public class SignInViaFacebookAsync extends SignInAsyncTask<AccessToken,Void> {

    public SignInViaFacebookAsync(FragmentActivity context, String profileName) {
        super(context, R.string.fetching_profile_data_from_facebook,profileName);

    }

    @Override
    protected String doInBackground(AccessToken ... accessTokens) {
        ServerRequestsManager serverRequestsManager = new ServerRequestsManager();
        return serverRequestsManager.trySignInViaFacebook(context, accessTokens[0]);
    }

    @Override
    protected boolean checkForField(JSONObject serverResponse) {
        return serverResponse.has("action");
    }


    @Override
    void onExecutionError(JSONObject serverResponse) {
        // A reply without an error_field key shows nothing here.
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

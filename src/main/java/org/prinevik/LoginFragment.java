/*
 * Shows the email and password sign-in form and sends the sign-in request. onClick hides the
 * keyboard and then takes one of three paths: navigate back, validate the input and start
 * SignInViaUserAsync, or open the lost-password page in a browser. The task clears any earlier
 * error highlight and posts the credentials through ServerRequestsManager.
 * SignInAsyncTask.onPostExecute then parses the reply: an auth value saves the login and uploads
 * data, and an error reply calls onExecutionError.
 */
package org.prinevik;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.pelrirel.period28.MainActivity;
import org.pelrirel.period28.R;
import org.json.JSONObject;
import org.belsalin.ProfileFragment;
import org.utils.Utils;

public class LoginFragment extends Fragment implements View.OnClickListener {
    private EditText usernameET;
    private EditText passwordET;
    private TextView wrongEmailPass;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.login_screen, container, false);

        setViews(rootView);

        return rootView;
    }

    /**
     * Find and initialize each view
     *
     * @param rootView the whole root layout
     */
    private void setViews(View rootView) {
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PT_Sans-Narrow-Web-Bold.ttf");
        RelativeLayout rl = (RelativeLayout) rootView.findViewById(R.id.login_header_layout);
        rl.setOnClickListener(this);
        TextView headerText = (TextView) rl.findViewById(R.id.log_in_text);
        headerText.setTypeface(font);

        usernameET = (EditText) rootView.findViewById(R.id.user_name_edit_text);
        passwordET = (EditText) rootView.findViewById(R.id.password_edit_text);

        wrongEmailPass = (TextView) rootView.findViewById(R.id.wrong_email_pass_msg);
        // The error message starts hidden and becomes visible only through onExecutionError.
        wrongEmailPass.setVisibility(View.GONE);

        Typeface buttonFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PT_Serif-Web-BoldItalic.ttf");
        Button logInButton = (Button) rootView.findViewById(R.id.log_in_button);
        logInButton.setOnClickListener(this);
        logInButton.setTypeface(buttonFont);

        TextView forgotPass = (TextView) rootView.findViewById(R.id.forgot_password_button);
        forgotPass.setOnClickListener(this);
        forgotPass.setTypeface(font);

    }

    @Override
    public void onClick(View v) {
        Utils.hideSoftKeyboard(getActivity(), v);
        switch (v.getId()) {
            case R.id.login_header_layout:
                // With no parent, the activity opens its sign-in methods screen. Any parent is
                // cast to ProfileFragment, so this fragment must be nested only in one.
                if (getParentFragment() == null) {
                    ((MainActivity) getActivity()).openSignInMethodsFragment();
                } else {
                    ((ProfileFragment) getParentFragment()).openAnonymFragment();
                }
                break;
            case R.id.log_in_button:
                if (!Utils.isInternetAvailable(getActivity())) {
                    Toast.makeText(getActivity(), R.string.there_is_no_internet_access, Toast.LENGTH_SHORT).show();

                } else {
                    // Both validators run before the && test, so neither call is skipped when the
                    // other fails.
                    boolean validatedEmail = Utils.validateEmailInput(getActivity().getApplicationContext(), usernameET);
                    boolean validatedPass = Utils.validatePasswordInput(getActivity().getApplicationContext(), passwordET);


                    if (validatedEmail && validatedPass) {
                        // The email goes twice: to the constructor, to be saved to prefs on
                        // success, and as the first execute parameter for the request.
                        SignInViaUserAsync signInViaUserAsync = new SignInViaUserAsync(getActivity(), usernameET.getText().toString());
                        signInViaUserAsync.execute(usernameET.getText().toString(), passwordET.getText().toString());
                    }

                }
                break;
            case R.id.forgot_password_button:
                Intent openWebSite = new Intent(Intent.ACTION_VIEW);
                // startActivity throws ActivityNotFoundException if no installed app handles
                // ACTION_VIEW for this URI.
                openWebSite.setData(Uri.parse("https://m.tracker.example/lostpass.php"));
                startActivity(openWebSite);
                break;
        }
    }

    /**
     * Async task to sign in via user and password.
     */
    private class SignInViaUserAsync extends SignInAsyncTask<String, Void> {


        SignInViaUserAsync(FragmentActivity context, String userEmail) {
            super(context, R.string.logging_in, userEmail);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs after super shows the loading dialog and restores the normal stroke left red by
            // a previous failed attempt.
            usernameET.setBackgroundResource(R.drawable.edit_text_stroke);
            passwordET.setBackgroundResource(R.drawable.edit_text_stroke);
            wrongEmailPass.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            // The username must be at index 0 and the password at index 1, matching the execute
            // call in onClick.
            String username = params[0];
            String pass = params[1];

            ServerRequestsManager serverRequestsManager = new ServerRequestsManager();
            // A null or empty reply makes onPostExecute do nothing beyond dismissing the dialog.
            return serverRequestsManager.trySignInViaUser(getActivity(), username, pass);
        }

        @Override
        void onExecutionError(JSONObject serverResponse) {
            // Called for any reply with an "error" or "error_field" key, without telling which
            // field was wrong, so both fields are marked.
            wrongEmailPass.setVisibility(View.VISIBLE);
            usernameET.setBackgroundResource(R.drawable.edit_text_wrong_stroke);
            passwordET.setBackgroundResource(R.drawable.edit_text_wrong_stroke);
        }

        @Override
        String successToastMessage(Context context) {
            return context.getResources().getString(R.string.sign_in_logged_successfully_toast);
        }
    }
}

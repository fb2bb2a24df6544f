/*
 * Shows the registration form and posts a new account to the server. onClick either navigates
 * back, choosing the target from the parent fragment or the stored is_logged flag, or validates
 * the three fields and starts RegisterUserAsync. That task calls tryToRegister on the worker
 * thread, which sends a form-encoded POST and returns the reply body or null.
 * SignInAsyncTask.onPostExecute then parses it: an auth value logs the user in and uploads data,
 * and an error reply goes to onExecutionError.
 */
package org.prinevik;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.pelrirel.period28.Consts;
import org.pelrirel.period28.MainActivity;
import org.pelrirel.period28.R;
import org.json.JSONObject;
import org.belsalin.ProfileFragment;
import org.utils.Utils;

public class RegisterFragment extends Fragment implements View.OnClickListener {
    private EditText usernameET;
    private EditText password1ET;
    private EditText password2ET;
    private TextView alreadyExistTV;
    /**
     * Written by tryToRegister on the worker thread and returned from it.
     */
    private String response;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.register_screen, container, false);
        setViews(rootView);
        return rootView;
    }

    /**
     * Find and initialize each view
     *
     * @param rootView the whole root layout
     */
    private void setViews(View rootView) {
        RelativeLayout rl = (RelativeLayout) rootView.findViewById(R.id.registration_header_layout);
        rl.setOnClickListener(this);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PT_Sans-Narrow-Web-Bold.ttf");
        TextView headerText = (TextView) rl.findViewById(R.id.register_text);
        headerText.setTypeface(font);
        usernameET = (EditText) rootView.findViewById(R.id.user_name_edit_text);
        password1ET = (EditText) rootView.findViewById(R.id.password_edit_text);
        password2ET = (EditText) rootView.findViewById(R.id.repeat_password_edit_text);

        alreadyExistTV = (TextView) rootView.findViewById(R.id.already_exist_such_user);
        alreadyExistTV.setVisibility(View.GONE);

        // The font variable is reused: the narrow sans face goes on the header, then the serif
        // face on the register button.
        font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PT_Serif-Web-BoldItalic.ttf");
        Button logInButton = (Button) rootView.findViewById(R.id.try_to_register_button);
        logInButton.setOnClickListener(this);
        logInButton.setTypeface(font);
    }

    @Override
    public void onClick(View v) {
        Utils.hideSoftKeyboard(getActivity(), v);

        switch (v.getId()) {
            case R.id.registration_header_layout:

                Fragment parentFragment = getParentFragment();

                if (parentFragment != null && parentFragment instanceof ProfileFragment) {
                    ((ProfileFragment) getParentFragment()).openAnonymFragment();
                } else {
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user_profile_data", Context.MODE_PRIVATE);
                    // A missing is_logged key counts as not logged in, so a fresh install goes to
                    // the sign-in methods screen. Any other stored value opens the tabs.
                    int isLogged = sharedPreferences.getInt("is_logged", Consts.NOT_LOGGED_VALUE);

                    if (isLogged == Consts.NOT_LOGGED_VALUE) {
                        ((MainActivity) getActivity()).openSignInMethodsFragment();
                    } else {
                        ((MainActivity) getActivity()).openTabsFragment();
                    }
                }

                break;
            case R.id.try_to_register_button:
                if (!Utils.isInternetAvailable(getActivity())) {
                    Toast.makeText(getActivity(), R.string.there_is_no_internet_access, Toast.LENGTH_SHORT).show();

                } else {
                    if (Utils.validateInputData(getActivity(), usernameET, password1ET, password2ET)) {
                        // Asks the window to keep the soft keyboard hidden whenever it gains
                        // focus.
                        getActivity().getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                        String username = usernameET.getText().toString();
                        String pass1 = password1ET.getText().toString();
                        String pass2 = password2ET.getText().toString();

                        RegisterUserAsync registerUserAsync = new RegisterUserAsync(getActivity(), username);
                        // The parameter order must match doInBackground: username, first password,
                        // second password.
                        registerUserAsync.execute(username, pass1, pass2);
                    }
                }

                break;
        }
    }

    /**
     * sends the entered data to the server
     *
     * @param username user entered name/email
     * @param pass1    first input of password
     * @param pass2    second input of password , must match the first one
     */
    private String tryToRegister(String username, String pass1, String pass2) {
        // The language sent is always "en", whatever the app's language setting.
        String language = "en";
        URL url = null;
        response = null;
        try {
            String data = String.format("email=%s&password1=%s&password2=%s&lng=%s",
                    URLEncoder.encode(username, "UTF-8"), URLEncoder.encode(pass1, "UTF-8"),
                    URLEncoder.encode(pass2, "UTF-8"), language);
            url = new URL("https://m.tracker.example/registration.php?json");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // setDoOutput(true) must precede getOutputStream. getInputStream below sends the
            // request and waits for the reply.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestMethod("POST");

            DataOutputStream request = new DataOutputStream(conn.getOutputStream());
            // writeBytes keeps only the low byte of each char, which is enough because the encoded
            // body is plain ASCII.
            request.writeBytes(data);
            request.flush();
            request.close();

            // HttpURLConnection throws IOException here for error statuses. The catch then returns
            // null, never the answer to an earlier request.
            InputStreamReader isr = new InputStreamReader(conn.getInputStream());
            BufferedReader reader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;

            // readLine drops line breaks, so one newline is added back per line, and the result
            // ends with a trailing newline.
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            response = sb.toString();

            isr.close();
            reader.close();

            Log.i("Response from Server: ", response);

        } catch (IOException e) {
            // UnsupportedEncodingException and MalformedURLException are IOExceptions too. Every
            // failure path returns null, which the isEmpty test in onPostExecute skips.
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Async task to try to register
     */
    private class RegisterUserAsync extends SignInAsyncTask<String, Void> {


        public RegisterUserAsync(FragmentActivity context, String userEmail) {
            super(context, R.string.registering, userEmail);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            alreadyExistTV.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            String username = params[0];
            String pass1 = params[1];
            String pass2 = params[2];

            // This inner class holds the fragment, so it can call the fragment's private
            // tryToRegister from the worker thread.
            return tryToRegister(username, pass1, pass2);
        }

        @Override
        void onExecutionError(JSONObject serverResponse) {
            // optString gives an empty string when "error" is absent. A reply with only
            // "error_field", or with any other error text, leaves the message hidden.
            boolean isAlreadyRegistered = serverResponse.optString("error").contains("There is already a registered");

            if (isAlreadyRegistered) {
                alreadyExistTV.setVisibility(View.VISIBLE);
            }
        }

        @Override
        String successToastMessage(Context context) {
            // SignInAsyncTask shows this toast only when the follow-up data upload reports OK.
            return context.getResources().getString(R.string.sign_in_registration_successfully_toast);
        }
    }
}

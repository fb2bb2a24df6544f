package org.pelrirel.period28;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

import org.Taldevex.DataSenderCallback;
import org.Taldevex.HttpStatusCodes;
import org.zenvatro.MainDatasource;
import org.zenvatro.Settings;
import org.json.JSONException;
import org.json.JSONObject;
import org.belsalin.ListViewFragment;
import org.belsalin.ProfileFragment;
import org.prinevik.LoaderDialog;
import org.prinevik.LogOutAsync;
import org.prinevik.LoginFragment;
import org.prinevik.RegisterFragment;
import org.prinevik.SignInMethodsFragment;
import org.prinevik.SignInViaFacebookAsync;
import org.prinevik.SignInViaGooglePlusAsync;
import org.utils.FileSaveAndRetrieve;
import org.utils.Utils;

/**
 * This activity is responsible for Google+ and Facebook sign in,
 * for sign out, for setting a callback for the result, and other.
 */
public class MainActivity extends FragmentActivity implements ResultCallback<People.LoadPeopleResult>,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code shared by the connection resolution and the token consent screen;
     * onActivityResult matches on it.
     */
    private static final int RC_SIGN_IN = 9001;
    // for combine token
    private String[] SCOPES = { "https://www.googleapis.com/auth/plus.login",
            "https://www.googleapis.com/auth/userinfo.email"};
    /**
     * True while a resolution activity started with RC_SIGN_IN is on screen.
     */
    private boolean mIntentInProgress;
    /**
     * Set by the Google button; while true, failures that have a resolution are resolved at once.
     * Cleared on connect or on a non-OK result.
     */
    private boolean mSignInClicked;
    private LoaderDialog loaderDialog;
    /**
     * Last failure that had a resolution; null until the client first fails.
     */
    private ConnectionResult mConnectionResult;

    public GoogleApiClient mGoogleApiClient;
    private CallbackManager callbackManager;

    //for HockeyApp
    private static final String APP_ID = "YOUR_HOCKEYAPP_APP_ID";
    //for google+
    private boolean isComingFromGoogleLoginButton = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the language chosen in a picker, applied as the pickers' setLocale does
        Configuration conf = getResources().getConfiguration();
        conf.locale = new Locale(Settings.getInstance(this).getLanguageValueCode());
        getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
        setContentView(R.layout.activity_main);

        Utils.refreshToday();
        //create FacebookSDK callback instance
        initFacebook();
        // Initializing google plus api client
        mGoogleApiClient = initGooglePlus();
        // Runs in onCreate, so each creation of the activity counts as a launch; a return through
        // onStart does not.
        manageLaunchCounters();
        //prevents keyboard from pushing up the Activity's layout
        getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_ADJUST_PAN);
        //reloads the calendar if the tabs are already shown, otherwise opens them; a recreated
        //activity, e.g. after a rotation, gets its fragments back with their views still to build
        if (savedInstanceState == null) {
            openCalendarView(true);
        }

        checkForCrashes();

    }

    /**
     * Init FB {@link com.facebook.CallbackManager} and set callback to listen for sign in
     */
    private void initFacebook(){
        callbackManager = CallbackManager.Factory.create();
        // This callback only fires if onActivityResult forwards results to callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                // A missing object or response is reported to the user as no
                                // server connection.
                                if (object != null && response != null) {
                                    // If the response has no email, getString throws and sign-in
                                    // still proceeds with the empty string.
                                    String email = "";
                                    try {
                                        email = object.getString("email");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    SignInViaFacebookAsync signInViaFacebookAsync = new SignInViaFacebookAsync(MainActivity.this,
                                            email);
                                    signInViaFacebookAsync.execute(AccessToken.getCurrentAccessToken());
                                } else {
                                    Toast.makeText(MainActivity.this,
                                            R.string.no_connection_to_server,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // The email field is only returned when the "email" permission requested in
                // signInWithFacebook was granted.
                parameters.putString("fields", "id,name,email,gender, birthday");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.d("login_fb", "onCancel ");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d("login_fb", "FacebookException " + exception);
            }

        });
    }

    /***
     * Init GoogleClient to prepare it for use
     */
    private GoogleApiClient initGooglePlus(){
        // These scopes match the SCOPES array used for the token request; change both together.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(Plus.API)
                .addScope(new Scope("https://www.googleapis.com/auth/plus.login"))
                .addScope(new Scope("https://www.googleapis.com/auth/userinfo.email"));
        return builder.build();
    }
    
    public void signInWithFacebook(){
        Log.d("login_fb", "signInWithFacebook ");
        if(checkForInternetConnection(this)) {
            // "email" is needed for the email field of the Graph request in initFacebook.
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends", "email"));
        }
    }

    private void checkForCrashes() {
        CrashManager.register(this, APP_ID);
    }

    /**
     * The Rate App Dialog is shown on the 5th counted launch.
     * The Create Account Dialog is shown when the registration counter reaches 7.
     */
    private void manageLaunchCounters() {
        SharedPreferences prefs = getSharedPreferences("user_profile_data", MODE_PRIVATE);
        int launchesCounter = prefs.getInt("launchesCounter", 0);
        boolean toShowRaterDialog = prefs.getBoolean("toShowRaterDialog", true);
        int regAlertCounter = prefs.getInt("regAlertCounter", 0);
        boolean toShowRegisterDialog = prefs.getBoolean("toShowRegisterDialog", true);
        // The launch counter only advances while the rater dialog is still enabled.
        if (toShowRaterDialog) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("launchesCounter", ++launchesCounter);
            editor.apply();
        }
        // Shown only when the count is exactly 5; MakeRegisterDialog resets the count to 0, which
        // restarts it.
        if (launchesCounter == 5) {
            showRaterDialog();
        }
        if (toShowRegisterDialog) {
            // regAlertCounter is advanced by updateRegistrationCounter for anonymous users and
            // reset to 0 when the dialog is created, so the reminder recurs every 7 anonymous
            // starts.
            if (regAlertCounter == 7) {
                showRegistrationAlertDialog();
            }
        }
    }

    private void showRaterDialog() {
        RaterDialog raterDialog = new RaterDialog();
        raterDialog.show(getSupportFragmentManager(), "rateApp");
    }

    private void showRegistrationAlertDialog() {
        MakeRegisterDialog makeRegisterDialog = new MakeRegisterDialog();
        makeRegisterDialog.show(getSupportFragmentManager(), "createRegister");
    }

    /**
     * During onStart lifecycle of the activity google plus should connect to google api client
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Connects in onStart and disconnects in onStop, keeping the client bound to the visible
        // lifetime.
        mGoogleApiClient.connect();

        SharedPreferences prefs = getSharedPreferences("user_profile_data", MODE_PRIVATE);
        // is_logged holds 0 when not signed in and 1 for an anonymous user; any other value takes
        // the registered path here, while onPause only sends data for 2.
        int isLogged = prefs.getInt("is_logged", Consts.NOT_LOGGED_VALUE);
        if (isLogged == Consts.NOT_LOGGED_VALUE) {
            openSignInMethodsFragment();
        } else {
            refreshData(isLogged == Consts.LOGGED_ANONYMOUSLY);
        }
    }

    /**
     * During onStop lifecycle of the activity google plus should make disconnect from google api client
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Loads the locally saved data when the app enters the onStart lifecycle.
     * If the user is registered and the Internet is available, sends all data
     * to the server before showing the calendar.
     *
     * @param isLoggedAnonymously - if it is false - try to send the data
     *                              to the server
     */
    private void refreshData(final boolean isLoggedAnonymously) {
        // The server-sync file is read for every signed-in user before branching.
        FileSaveAndRetrieve.readFromFileSyncWithServer(MainDatasource.getInstance(this), this);
        if (isLoggedAnonymously) {
            // Only anonymous users advance the registration reminder, once per onStart.
            updateRegistrationCounter();
            FileSaveAndRetrieve.readFromFile(MainDatasource.getInstance(this), this);
            openCalendarView(false);
        } else {
            if (Utils.isInternetAvailable(this)) {
                new AllDataSender(this, getInstanceLoaderDialog(), true, new DataSenderCallback() {
                    @Override
                    public void onDataSent(int statusCode) {
                        // The calendar is only refreshed after an OK status; other statuses leave
                        // it as it was.
                        if (HttpStatusCodes.OK.equalTo(statusCode)) {
                            openCalendarView(false);
                        }
                    }
                }).execute();
            } else {
                // Offline, a registered user falls back to the local file, like an anonymous one.
                FileSaveAndRetrieve.readFromFile(MainDatasource.getInstance(this), this);
                openCalendarView(false);
            }
        }
    }


    /**
     * If the current user is not registered - update registration counter of the user.
     */
    private void updateRegistrationCounter() {
        SharedPreferences prefs = getSharedPreferences("user_profile_data", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        int regAlertCounter = prefs.getInt("regAlertCounter", 0);
        editor.putInt("regAlertCounter", ++regAlertCounter);
        editor.apply();
    }


    /**
     * During onPause lifecycle of 'MainActivity' - unregister app for updates and
     * write data to files on the android device.
     * It also - if Internet can be reached and user is registered (not anonymously)- sends
     * all data to the server.
     */
    @Override
    protected void onPause() {
        super.onPause();
        UpdateManager.unregister();
        // Both files are written on every pause, before any upload starts.
        FileSaveAndRetrieve.writeToFile(MainDatasource.getInstance(this), this);
        FileSaveAndRetrieve.writeToFileSyncWithServer(MainDatasource.getInstance(this), this);
        SharedPreferences prefs = getSharedPreferences("user_profile_data", MODE_PRIVATE);
        int isLogged = prefs.getInt("is_logged", Consts.NOT_LOGGED_VALUE);
        if (Utils.isInternetAvailable(this)) {
            // Only registered users upload on pause; anonymous data stays in local files.
            if (isLogged == Consts.LOGGED_USER) {
                    new AllDataSender(this, loaderDialog, false).execute();
            }
        }
    }


    @Override
    protected void onDestroy() {
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        // Dismissed before destruction so the dialog window does not outlive the activity.
        if (loaderDialog != null) {
            loaderDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Checks for an Internet connection and shows a message if there is none.
     */
    private boolean checkForInternetConnection(Context context) {
        boolean hasInternet = Utils.isInternetAvailable(context);
        if (!hasInternet) {
            Toast.makeText(context, R.string.there_is_no_internet_access, Toast.LENGTH_SHORT).show();
        }
        return hasInternet;
    }

    public void openTabsFragment() {
        Fragment tabsFragment = new TabsFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The "tabs_frag" tag is what openCalendarView and onBackPressed look up.
        fragmentTransaction.replace(R.id.container_for_fragments, tabsFragment, "tabs_frag");
        fragmentTransaction.commit();
    }

    public void openSignInMethodsFragment() {
        Fragment signInMethodsFragment = new SignInMethodsFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // onBackPressed checks this tag to let back leave the app from this screen.
        fragmentTransaction.replace(R.id.container_for_fragments, signInMethodsFragment,
                "signInMethodsFragment");
        fragmentTransaction.commit();
    }

    public void openLoginFragment() {
        Fragment loginFragment = new LoginFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container_for_fragments, loginFragment, "openLoginFragment");
        fragmentTransaction.commit();
    }

    public void openRegisterFragment() {
        Fragment registerFragment = new RegisterFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container_for_fragments, registerFragment, "openRegisterFragment");
        fragmentTransaction.commit();
    }

    /**
     * Reloads or refreshes the calendar in the shown tabs fragment,
     * or opens the tabs fragment if it is not shown.
     * @param reloadFragments indicates whether to reload the calendar fragment
     * instead of only refreshing its views
     */
    public void openCalendarView(final boolean reloadFragments) {
        // No fragment transaction is started once the activity is finishing.
        if(!isFinishing()){
            TabsFragment tabsFragment = (TabsFragment) getSupportFragmentManager().findFragmentByTag("tabs_frag");
            if (tabsFragment != null){
                if (reloadFragments) {
                    tabsFragment.reloadCalendarFragment();
                } else {
                    tabsFragment.refreshCalendarFragmentViews();
                }
            } else {
                openTabsFragment();
            }
        }
    }

    /**
     * Reopens the tabs fragment when the configuration changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A new TabsFragment always replaces the current one, so its state is discarded.
        openTabsFragment();
    }

    public void signInWithGplus() {
        if (checkForInternetConnection(this)){
            if (!mGoogleApiClient.isConnecting()) {
                isComingFromGoogleLoginButton = true;
                mSignInClicked = true;
                // If the client has not failed yet, nothing happens here; because mSignInClicked
                // is now true, the next onConnectionFailed with a resolution starts it.
                resolveSignInError();
            }
        }
    }

    /**
     * Method to resolve any signin errors
     * */
    private void resolveSignInError() {
        if (mConnectionResult != null){
            if (mConnectionResult.hasResolution()) {
                try {
                    mIntentInProgress = true;
                    mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
                } catch (IntentSender.SendIntentException e) {
                    // If the resolution intent cannot be sent, reconnecting produces a fresh
                    // ConnectionResult.
                    mIntentInProgress = false;
                    mGoogleApiClient.connect();
                }
            }
        }
    }

    @Override
    public void onResult(People.LoadPeopleResult loadPeopleResult) {

    }

    @Override
    public void onConnected(Bundle bundle) {
        mSignInClicked = false;

        // A connect started from onStart also lands here; only a sign-in started from the Google
        // button goes on to fetch a token.
        if (isComingFromGoogleLoginButton) {
            showSignedInUI();
        }

    }


    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Without a resolution the Play services error dialog is shown; its request code 0 is not
        // matched by onActivityResult.
        if (!result.hasResolution()) {
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(),
                    this, 0).show();
            return;
        }

        // While a resolution screen is open, later failures are ignored, so two resolutions never
        // stack; onActivityResult clears the flag.
        if (!mIntentInProgress) {
            // Store the ConnectionResult for later usage
            mConnectionResult = result;

            if (mSignInClicked) {
                // The user has already clicked 'sign-in' so we attempt to
                // resolve all
                // errors until the user is signed in, or they cancel.
                resolveSignInError();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects immediately whatever the suspension cause.
        mGoogleApiClient.connect();
    }

    /**
     * Show the UI elements whenever the user logs in.
     **/
    private void showSignedInUI() {
        // The flag is cleared before the task starts, so a later reconnect does not fetch a second
        // token.
        isComingFromGoogleLoginButton = false;
        RetrieveTokenTask retrieveTokenTask = new RetrieveTokenTask();
        retrieveTokenTask.execute();
    }


    /**
     * A background task to retrieve the token and store it in your server.
     **/
    private class RetrieveTokenTask extends AsyncTask<Void, Void, String> {

        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background work completes.
         */
        String accountName = null;

        @Override
        protected String doInBackground(Void... params) {
            String accessToken = "";
            String scopes = String.format("oauth2: %s", TextUtils.join(" ", SCOPES));
            try
            {
                People peopleApi = Plus.PeopleApi;
                peopleApi.getCurrentPerson(mGoogleApiClient);
                accountName = Plus.AccountApi.getAccountName(mGoogleApiClient);
                // getToken blocks on the network, which is why this runs in doInBackground.
                accessToken = GoogleAuthUtil.getToken(MainActivity.this, accountName, scopes);
            }
            catch (IOException transientEx) {
                transientEx.printStackTrace();
                accessToken = null; // Network or server error, try later
            }
            catch (UserRecoverableAuthException e)
            {
                // accessToken stays "" on this path: the consent screen opens, and its result in
                // onActivityResult asks for the token again.
                startActivityForResult(e.getIntent(), RC_SIGN_IN);
                e.printStackTrace();
            }
            catch (GoogleAuthException authEx)
            {
                accessToken = null;
                authEx.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Any other error, such as a client disconnected by onStop, means no token.
                accessToken = null;
            }

            return accessToken;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // null (network or auth error) means no token and leads to sign-out; "" waits for the
            // consent screen.
            if (s != null && s.length()>0) {
                SignInViaGooglePlusAsync signInViaGooglePlusAsync = new SignInViaGooglePlusAsync(MainActivity.this, accountName);
                signInViaGooglePlusAsync.execute(s);
            } else if (s == null) {
                new LogOutAsync(MainActivity.this).execute();
            }
        }
    }

    /**
     * Sign-out from google
     * */
    public void showSignedOutUI() {
        if (mGoogleApiClient.isConnected()){
            // The default account is cleared before disconnecting so the next connect asks for an
            // account again; reconnecting leaves the client usable. Nothing happens while
            // disconnected.
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
            mGoogleApiClient.connect();
        }
    }

    /**
     * Method, triggered after returning to MainActivity from the Accounts dialog,
     * for getting data for the Profile.
     */
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        if (requestCode == RC_SIGN_IN) {
            // A cancelled or failed resolution stops automatic resolving, so later failures do not
            // reopen the account screen.
            if (responseCode != RESULT_OK) {
                mSignInClicked = false;
            }

            mIntentInProgress = false;

            // After the consent screen the client is already connected, so the token is asked for
            // again here. Otherwise this avoids a second connect while one is already pending.
            if (mGoogleApiClient.isConnected() && responseCode == RESULT_OK) {
                showSignedInUI();
            } else if (!mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }
        }
        // for facebook login
        callbackManager.onActivityResult(requestCode, responseCode, data);
    }

    public LoaderDialog getInstanceLoaderDialog(){
        // When loaderDialog is null, a new dialog is returned on each call without being kept in
        // the field.
        return loaderDialog == null ? new LoaderDialog(this) : loaderDialog;
    }

    @Override
    public void onBackPressed() {
        // Back order: an open day view closes first, then the settings tab steps back through its
        // nested fragments, and otherwise the default back applies.
        Fragment tabsFragment = getSupportFragmentManager().findFragmentByTag("tabs_frag");

        if((tabsFragment != null) && tabsFragment.isVisible()){
            DayEventsFragment dayEventsFragment = ((TabsFragment) tabsFragment).getDayEventsFragment();
            if ((dayEventsFragment != null) && dayEventsFragment.isVisible()){
                dayEventsFragment.onClick(findViewById(R.id.backButtonLayout));
            } else {
                Fragment tabThree = tabsFragment.getChildFragmentManager().findFragmentByTag(TabsFragment.SETTINGS_TAB_TAG);
                if ((tabThree != null) && tabThree.isVisible()) {
                    Fragment tempFrag = tabThree.getChildFragmentManager().findFragmentByTag("frag");
                    // The list view is the root of the settings tab, so back leaves it with the
                    // default behaviour.
                    if((tempFrag != null) && tempFrag.isVisible() && (tempFrag instanceof ListViewFragment)){
                        super.onBackPressed();
                    } else if ((tempFrag instanceof  ProfileFragment) && (tempFrag.isVisible())) {
                        //check if ProfileFragment displays current user
                        Fragment tempFragTwo = tempFrag.getChildFragmentManager().findFragmentByTag("currentUser");
                        if((tempFragTwo != null) && tempFragTwo.isVisible()){
                            ((SettingsTabFragment) tabThree).loadListViewFragment();
                        } else {
                            //check if ProfileFragment displays anonymous user
                            tempFragTwo = tempFrag.getChildFragmentManager().findFragmentByTag("anonymUser");
                            if((tempFragTwo != null) && tempFragTwo.isVisible()) {
                                ((SettingsTabFragment) tabThree).loadListViewFragment();
                            } else {
                                //ProfileFragment displays other users
                                ((SettingsTabFragment) tabThree).switchToFragment(new ProfileFragment());
                            }
                        }
                    } else {
                        ((SettingsTabFragment) tabThree).loadListViewFragment();
                    }
                } else {
                    super.onBackPressed();
                }
            }

        } else {
            // On the sign-in methods screen back uses the default behaviour; any other screen
            // returns to sign-in methods or to the tabs, depending on is_logged.
            Fragment signInMethodsFragment = getSupportFragmentManager().findFragmentByTag("signInMethodsFragment");
            if ((signInMethodsFragment != null)) {
                super.onBackPressed();
            } else{
                SharedPreferences prefs = getSharedPreferences("user_profile_data", MODE_PRIVATE);
                int isLogged = prefs.getInt("is_logged", Consts.NOT_LOGGED_VALUE);
                if (isLogged == Consts.NOT_LOGGED_VALUE){
                    openSignInMethodsFragment();
                } else {
                    openTabsFragment();
                }
            }
        }
    }
}

package org.pelrirel.period28;

import android.content.SharedPreferences;
import android.widget.EditText;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.BeforeClass;

import period28.stub.Period28Server;

/**
 * Tests that reach the stand-in servers (stubs/server).
 */
public abstract class ServerTest extends AppTest {

    @BeforeClass
    public static void servers() throws Exception {
        Period28Server.ensureStarted();
    }

    protected static String newEmail() {
        return "user" + System.nanoTime() + "@example.com";
    }

    /** An account made on the accounts server, as another install of the app would. */
    protected static void account(String email, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection)
                new URL("https://m.tracker.example/registration.php?json").openConnection();
        connection.setDoOutput(true);
        DataOutputStream out = new DataOutputStream(connection.getOutputStream());
        out.writeBytes("email=" + email + "&password1=" + password + "&password2=" + password + "&lng=en");
        out.close();
        connection.getInputStream().readAllBytes();
    }

    protected static SharedPreferences profile() {
        return app().getSharedPreferences("user_profile_data", 0);
    }

    protected void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** Starts the app and logs in to a new account; returns its email. */
    protected String signedIn() throws Exception {
        String email = newEmail();
        account(email, "secret1");
        start();
        logIn(email, "secret1");
        return email;
    }

    /** Logs in through the login screen and waits until the synced calendar shows. */
    protected void logIn(String email, String password) {
        click(R.id.user_log_in_button);
        type(R.id.user_name_edit_text, email);
        type(R.id.password_edit_text, password);
        click(R.id.log_in_button);
        waitForCalendar();
    }

    protected void waitForCalendar() {
        waitFor("the synced calendar", () -> profile().getInt("is_logged", 0) == 2
                && tabs() != null && tabs().isVisible() && view(R.id.calendar_gridview) != null);
    }
}

/*
 * Drives the registration, log-in and log-out screens through the helpers of ServerTest and
 * AppTest. Each test sets up accounts, starts the app, fills fields with type and click, and waits
 * for whatever the server's answer leads to. Field checks are read back as EditText errors.
 * Rejected entries show as the drawable resource of a field's background. Sign-in state is read
 * from the is_logged flag and user fields of the profile preferences.
 */
package org.pelrirel.period28;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.utils.FileSaveAndRetrieve;

public class AccountTest extends ServerTest {

    /**
     * Returns null when the field shows no error.
     */
    private CharSequence error(int id) {
        return ((EditText) view(id)).getError();
    }

    /**
     * Returns 0 when the field has no background, and otherwise the drawable resource to compare
     * with the wrong-stroke one.
     */
    private int background(int id) {
        return resourceOf(view(id).getBackground());
    }

    @Test
    public void registerChecksItsFieldsThenSignsInAndSyncs() throws Exception {
        // Creates an account under this address beforehand, so the first complete registration
        // takes the taken-email path.
        String taken = newEmail();
        account(taken, "secret1");
        start();
        click(R.id.make_register);

        // On an empty form, the email and password errors both appear after one click.
        click(R.id.try_to_register_button);
        assertEquals(activity.getString(R.string.sign_in_registration_email_required), error(R.id.user_name_edit_text));
        assertEquals(activity.getString(R.string.sign_in_registration_password_is_missing), error(R.id.password_edit_text));
        type(R.id.user_name_edit_text, "no-at-sign.example.com");
        type(R.id.password_edit_text, "abc");
        click(R.id.try_to_register_button);
        assertEquals(activity.getString(R.string.sign_in_registration_email_format), error(R.id.user_name_edit_text));
        // A three-character password fails the length check, and that message is shown on the
        // password field.
        assertEquals(activity.getString(R.string.sign_in_registration_email_min_length), error(R.id.password_edit_text));
        type(R.id.user_name_edit_text, taken);
        type(R.id.password_edit_text, "secret1");
        type(R.id.repeat_password_edit_text, "secret2");
        click(R.id.try_to_register_button);
        // Email and password now pass, and only the mismatched repeat is flagged.
        assertEquals(activity.getString(R.string.sign_in_registration_pass_matching), error(R.id.repeat_password_edit_text));

        type(R.id.repeat_password_edit_text, "secret1");
        click(R.id.try_to_register_button);
        // The reply comes from background work, hence the polling wait. The user must still be
        // logged out afterwards.
        waitFor("the taken email's message", () -> view(R.id.already_exist_such_user).isShown());
        assertEquals(0, profile().getInt("is_logged", 0));

        // Only the email changes. The passwords typed before still match, so this registration
        // succeeds.
        String email = newEmail();
        type(R.id.user_name_edit_text, email);
        click(R.id.try_to_register_button);
        waitForCalendar();
        assertEquals(email, profile().getString("user_email", null));
        assertNotNull(profile().getString("user_id", null));
        assertEquals(activity.getString(R.string.sign_in_registration_successfully_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logInTellsWrongPasswordsAndMissingNetwork() throws Exception {
        String email = newEmail();
        account(email, "secret1");
        start();
        click(R.id.user_log_in_button);

        // On an empty log-in form only the email-required error is checked.
        click(R.id.log_in_button);
        assertEquals(activity.getString(R.string.sign_in_registration_email_required), error(R.id.user_name_edit_text));

        type(R.id.user_name_edit_text, email);
        type(R.id.password_edit_text, "wrong-password");
        click(R.id.log_in_button);
        waitFor("the wrong password message", () -> view(R.id.wrong_email_pass_msg).isShown());
        // After a rejected password, both fields get the wrong-stroke background.
        assertEquals(R.drawable.edit_text_wrong_stroke, background(R.id.user_name_edit_text));
        assertEquals(R.drawable.edit_text_wrong_stroke, background(R.id.password_edit_text));
        assertEquals(0, profile().getInt("is_logged", 0));

        // With the network gone, the toast is checked right after the click with no wait, and the
        // earlier wrong-password message stays up.
        network(false);
        type(R.id.password_edit_text, "secret1");
        click(R.id.log_in_button);
        assertEquals(activity.getString(R.string.there_is_no_internet_access), ShadowToast.getTextOfLatestToast());
        assertTrue(view(R.id.wrong_email_pass_msg).isShown());

        // With the network back, the same now-correct fields sign in.
        network(true);
        click(R.id.log_in_button);
        waitForCalendar();
        assertEquals(email, profile().getString("user_email", null));
    }

    @Test
    public void forgotPasswordOpensTheLostPasswordPage() {
        start();
        click(R.id.user_log_in_button);

        click(R.id.forgot_password_button);

        // The button starts a view intent for the lost-password web page rather than a screen
        // inside the app.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://m.tracker.example/lostpass.php", page.getDataString());
    }

    @Test
    public void logOutClearsTheUserAndReturnsToSignIn() throws Exception {
        String email = signedIn();
        openDay(today());
        // Recording bleeding today sets an alarm with request code 0, which lets the test show
        // that logging out removes it.
        tap(activity.getString(R.string.bleeding_normal));
        activity.onBackPressed();
        idle();
        assertNotNull(alarm(0));

        openTab(2);
        tap(activity.getString(R.string.settings));
        settle();
        click(R.id.period_edit_text);
        // Setting a cycle length of 32 lets the guest check at the end tell whether the user's
        // setting outlives the logout.
        pick(32);
        activity.onBackPressed();
        idle();
        tap(activity.getString(R.string.profile));
        assertEquals(email, text(R.id.current_logged_user_email));
        click(R.id.logout_button);
        waitFor("the sign-in screen", () -> fragment("signInMethodsFragment") != null
                && fragment("signInMethodsFragment").isVisible());

        assertFalse(profile().contains("user_id"));
        assertEquals(0, profile().getInt("is_logged", 0));
        // Logging out deletes the user-filled data file and removes the alarm found earlier.
        assertFalse(new File(app().getFilesDir(), FileSaveAndRetrieve.USER_FILLED_MAP).exists());
        assertNull(alarm(0));
        assertEquals(View.VISIBLE, view(R.id.without_registration).getVisibility());

        // a guest after the logout gets the default cycle, not the user's
        click(R.id.without_registration);
        openTab(2);
        tap(activity.getString(R.string.settings));
        // 28 is the cycle a fresh guest sees, and the user's 32 must not carry over.
        assertEquals(String.format(activity.getString(R.string.settings_tab_auto), days(28)), text(R.id.period_edit_text));
    }
}

/*
 * Tests the Facebook and Google+ sign-in buttons. Each click makes the app start a login screen
 * for result, which answerStartedScreen runs in Robolectric and answers. The app then either signs
 * in and shows the synced calendar or stays on the sign-in methods.
 */
package org.pelrirel.period28;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class SocialSignInTest extends ServerTest {

    /**
     * Runs the stand-in screen that the app started for result, taps its first button and hands its
     * result back to the app.
     */
    private void answerStartedScreen(boolean tapButton) {
        // Null here means the app started no screen for result.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        // setup() runs the screen through create, start and resume, so its content view exists
        // before any click.
        Activity screen = Robolectric.buildActivity(classOf(started), started.intent).setup().get();
        if (tapButton) {
            ViewGroup content = screen.findViewById(android.R.id.content);
            // If the content root is a layout, its first child is clicked; a single-view root,
            // such as a lone button, is clicked itself.
            View root = content.getChildAt(0);
            (root instanceof ViewGroup ? ((ViewGroup) root).getChildAt(0) : root).performClick();
        }
        // A screen left untapped never calls setResult, so the app receives RESULT_CANCELED and
        // takes its cancel path.
        shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(ShadowActivity.IntentForResult started) {
        try {
            // A class name that cannot be loaded fails the test instead of yielding null.
            return (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void facebookSignsIn() {
        start();
        click(R.id.facebook_log_in_button);

        answerStartedScreen(true);

        waitForCalendar();
        assertEquals("tester@facebook.example", profile().getString("user_email", null));
    }

    @Test
    public void cancelledFacebookLoginLeavesTheUserOut() {
        start();
        // While offline, the click only shows the no-internet toast and starts no login screen.
        network(false);
        click(R.id.facebook_log_in_button);
        assertEquals(activity.getString(R.string.there_is_no_internet_access), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        network(true);
        click(R.id.facebook_log_in_button);
        answerStartedScreen(false);
        settle();

        assertEquals(0, profile().getInt("is_logged", 0));
        assertNotNull(fragment("signInMethodsFragment"));
    }

    @Test
    public void googlePlusSignsInWithTheDevicesAccount() {
        // The device account must exist before the click, so the token lookup finds it and its
        // name becomes the stored email.
        shadowOf(AccountManager.get(app())).addAccount(new Account("tester@gmail.example", "com.google"));
        start();
        click(R.id.gplus_log_in_button);

        answerStartedScreen(true);

        waitForCalendar();
        assertEquals("tester@gmail.example", profile().getString("user_email", null));
    }
}

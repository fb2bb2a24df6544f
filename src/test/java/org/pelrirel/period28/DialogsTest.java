/*
 * Tests for the app's dialogs, run on ServerTest so the keep-data case can reach the server. A
 * dialog is looked up through the tag of its DialogFragment, and press clicks a view inside it and
 * idles. The rater and register reminders depend on counters and flags in the profile preferences,
 * which the tests set directly before each restart. The keep-data dialog asks for confirmation
 * through an "areYouSure" fragment held in its own child fragment manager.
 */
package org.pelrirel.period28;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;

import java.util.Date;

import org.junit.Test;
import org.prinevik.DataToKeepAlertDialog;
import org.utils.Utils;
import org.zenvatro.MainDatasource;
import org.zenvatro.Utilities;

public class DialogsTest extends ServerTest {

    private Dialog dialog(String tag) {
        DialogFragment fragment = fragment(tag);
        // Returns null when no fragment has the tag, so assertNull covers a dialog that never
        // showed.
        return fragment == null ? null : fragment.getDialog();
    }

    private static void press(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    @Test
    public void raterShowsOnTheFifthLaunch() {
        SharedPreferences prefs = profile();
        // With the counter preset to 3, the first start shows no rater and the restart after it
        // does.
        prefs.edit().putInt("launchesCounter", 3).commit();
        start();
        assertNull(dialog("rateApp"));
        restart();
        assertTrue(dialog("rateApp").isShowing());

        press(dialog("rateApp"), R.id.rate_now);
        Intent store = shadowOf(activity).getNextStartedActivity();
        // Rate now opens the store page for this package.
        assertEquals("market://details?id=org.pelrirel.period28", store.getDataString());
        assertNull(dialog("rateApp"));
        assertFalse(prefs.getBoolean("toShowRaterDialog", true));

        // The flag is reset and the counter put back to 4, so the next restart shows the rater
        // again.
        prefs.edit().putBoolean("toShowRaterDialog", true).putInt("launchesCounter", 4).commit();
        restart();
        press(dialog("rateApp"), R.id.later_text);
        assertNull(dialog("rateApp"));

        prefs.edit().putInt("launchesCounter", 4).commit();
        restart();
        // No thanks clears the flag, so the restart after it shows nothing even at the same
        // counter.
        press(dialog("rateApp"), R.id.no_thanks);
        assertFalse(prefs.getBoolean("toShowRaterDialog", true));
        prefs.edit().putInt("launchesCounter", 4).commit();
        restart();
        assertNull(dialog("rateApp"));
    }

    @Test
    public void registerReminderShowsAfterSevenGuestStarts() {
        start();
        click(R.id.without_registration);
        // Together with the first start, these are seven starts with no reminder; the eighth start
        // shows it.
        for (int i = 0; i < 6; i++) {
            restart();
            assertNull(dialog("createRegister"));
        }
        restart();
        assertTrue(dialog("createRegister").isShowing());

        press(dialog("createRegister"), R.id.register);
        assertNotNull(fragment("openRegisterFragment"));

        // Setting the counter to 7 makes the next restart show the reminder again.
        profile().edit().putInt("regAlertCounter", 7).commit();
        restart();
        press(dialog("createRegister"), R.id.remind_later);
        // Remind later leaves the dialog enabled for later starts.
        assertTrue(profile().getBoolean("toShowRegisterDialog", false));

        profile().edit().putInt("regAlertCounter", 7).commit();
        restart();
        // Don't show again stops the reminder even with the counter at 7.
        press(dialog("createRegister"), R.id.dont_show_again);
        profile().edit().putInt("regAlertCounter", 7).commit();
        restart();
        assertNull(dialog("createRegister"));
    }

    @Test
    public void keepDataDialogKeepsEitherSideOrCancels() throws Exception {
        // Gets the state of a signed-in user first, since cancelling the dialog below logs out.
        signedIn();
        JSONDataParser parser = new JSONDataParser(activity);
        long serverDay = millis(today().minusDays(1));
        // The server holds a heavy-bleeding day for yesterday.
        parser.uploadDayToServer(serverDay, parser.serializeDayToURL(new Day(serverDay, Consts.BLEEDING_HEAVY)));
        long localDay = millis(today());
        MainDatasource datasource = MainDatasource.getInstance(app());
        // The local store holds a normal day for today, flagged as edited by the user.
        Day local = new Day(localDay, Consts.BLEEDING_NORMAL);
        local.setIsUserClick(1);
        datasource.addDayInUserFilledDataMonth(Utilities.monthStringFromDate(new Date(localDay)), local);

        new DataToKeepAlertDialog().show(activity.getSupportFragmentManager(), "dataToKeep");
        idle();
        // Keep server hides this dialog and opens the confirmation as a child fragment.
        press(dialog("dataToKeep"), R.id.keep_server_button);
        assertFalse(dialog("dataToKeep").isShowing());
        DialogFragment sure = (DialogFragment) ((DialogFragment) fragment("dataToKeep")).getChildFragmentManager()
                .findFragmentByTag("areYouSure");
        ((AlertDialog) sure.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(dialog("dataToKeep").isShowing());

        press(dialog("dataToKeep"), R.id.keep_local_button);
        sure = (DialogFragment) ((DialogFragment) fragment("dataToKeep")).getChildFragmentManager()
                .findFragmentByTag("areYouSure");
        ((AlertDialog) sure.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming keep local uploads the local data. The wait ends when the server's JSON holds
        // the local day's month.
        waitFor("the local data on the server", () -> parser.getAllDataToJSONString().contains(Utils.fromMillisToMonthFormat(localDay)));
        waitForCalendar();

        // A new tag gives a separate fragment, so earlier instances are not found instead.
        new DataToKeepAlertDialog().show(activity.getSupportFragmentManager(), "dataToKeep2");
        idle();
        press(dialog("dataToKeep2"), R.id.keep_server_button);
        sure = (DialogFragment) ((DialogFragment) fragment("dataToKeep2")).getChildFragmentManager()
                .findFragmentByTag("areYouSure");
        ((AlertDialog) sure.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the server's data", () -> datasource.getUserFilledMonthsDataDayByTimeStamp(serverDay) != null);
        // Confirming keep server pulls yesterday's heavy day into the local store.
        assertEquals(Consts.BLEEDING_HEAVY, datasource.getUserFilledMonthsDataDayByTimeStamp(serverDay).getBleeding());

        new DataToKeepAlertDialog().show(activity.getSupportFragmentManager(), "dataToKeep3");
        idle();
        // Cancel logs out: is_logged becomes 0 and user_id is removed.
        press(dialog("dataToKeep3"), R.id.cancel_login_button);
        assertEquals(0, profile().getInt("is_logged", -1));
        assertFalse(profile().contains("user_id"));
    }
}

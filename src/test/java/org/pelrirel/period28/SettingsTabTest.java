/*
 * Robolectric tests of the history tab (index 1) and the settings tab (index 2). Each test seeds
 * preferences or guest bleeding days, starts the activity and drives the screens through taps and
 * pickers. It then checks the shown texts, the stored preferences and the scheduled alarms. Unless
 * a length is picked, predictions follow a 28-day cycle, so a period that began 10 days ago leaves
 * 18 days until the next one.
 */
package org.pelrirel.period28;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.ListView;

import hirondelle.date4j.DateTime;

import java.util.concurrent.TimeUnit;

import org.belsalin.ListViewFragment;
import org.belsalin.NotificationsFragment;
import org.belsalin.ProfileFragment;
import org.junit.Test;
import org.prinevik.LoginFragment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.zenvatro.Settings;

public class SettingsTabTest extends AppTest {

    /**
     * Formats a day the way the history rows and the last Pap smear field show it: the day of the
     * month, a space, then the month title.
     */
    private String dayText(DateTime day) {
        return day.getDay() + " " + monthTitle(day);
    }

    @Test
    public void historyListsThePastPeriods() {
        DateTime earlier = today().minusDays(60);
        DateTime later = today().minusDays(30);
        guestWithBleeding(earlier, 5);
        guestWithBleeding(later, 5);
        // The stored Pap smear date is the earlier period's start, so the field must show that
        // day's text.
        app().getSharedPreferences("utils", 0).edit().putLong("last_pap_smear_date", millis(earlier)).commit();
        start();

        openTab(1);
        ListView list = (ListView) view(R.id.history_list_view);
        // Two bleeding runs give two rows. The earlier run's cycle goes from 60 to 30 days ago, so
        // its row shows 30 days.
        assertEquals(2, list.getCount());
        // the newest period has no cycle length yet
        waitFor("the history rows", () -> shows(dayText(earlier)) && shows(dayText(later))
                && shows(days(30)) && shows("-"));
        assertEquals(dayText(earlier), text(R.id.last_pap_smear_date));
    }

    @Test
    public void historyWithoutPeriodsSaysSo() {
        start();
        // Continuing without registration opens the tabs with no bleeding days and no Pap smear
        // date stored, so both empty texts appear.
        click(R.id.without_registration);

        openTab(1);

        assertTrue(shows(activity.getString(R.string.no_history_data)));
        assertEquals("-", text(R.id.last_pap_smear_date));
    }

    @Test
    public void chosenCycleLengthMovesThePredictions() {
        DateTime periodStart = today().minusDays(10);
        guestWithBleeding(periodStart, 5);
        app().getSharedPreferences("utils", 0).edit().putBoolean("isOvulationAlarmOn", true).commit();
        start();
        // With a 28-day cycle and a start 10 days ago, 28 - 10 = 18 days remain.
        assertEquals(days(18), text(R.id.daysUntilNextBleedingTextView));

        openTab(2);
        tap(activity.getString(R.string.settings));
        click(R.id.period_edit_text);
        pick(30);

        assertEquals(days(30), text(R.id.period_edit_text));
        assertEquals(30, Settings.getInstance(app()).getAverageCycleLength());
        // ovulation 30 / 2 - 2 days into the next cycle, reminded a day before
        assertEquals(millis(periodStart) + TimeUnit.DAYS.toMillis(30 + 13 - 1), alarm(1).triggerAtTime);
        openTab(0);
        // After picking 30, the same start leaves 30 - 10 = 20 days.
        assertEquals(days(20), text(R.id.daysUntilNextBleedingTextView));

        openTab(2);
        tap(activity.getString(R.string.settings));
        click(R.id.period_edit_text);
        // Picking 19 puts the field back to its automatic text showing 28 days, and the countdown
        // returns to 18.
        pick(19);
        assertEquals(String.format(activity.getString(R.string.settings_tab_auto), days(28)), text(R.id.period_edit_text));
        openTab(0);
        assertEquals(days(18), text(R.id.daysUntilNextBleedingTextView));
    }

    @Test
    public void languagePickerSwitchesTheTexts() {
        start();
        click(R.id.without_registration);
        openTab(2);
        tap(activity.getString(R.string.settings));
        click(R.id.language_edit_text);

        // Item 2 is stored as code de with value 2, and the resources switch to German, so both
        // the string lookup and the shown tab read Kalender.
        pick(2);

        SharedPreferences averages = app().getSharedPreferences("period_app_averages", 0);
        assertEquals("de", averages.getString("languageSelectedValueCode", null));
        assertEquals(2, averages.getInt("language_value", 0));
        assertEquals("Kalender", activity.getString(R.string.calendar_tab));
        assertTrue(shows("Kalender"));
    }

    @Test
    public void languageChosenAtSignInStaysEverywhere() {
        start();
        click(R.id.language_edit_text);
        pick(2);
        assertTrue(shows("Mit Facebook anmelden"));

        // The German chosen on the sign-in screen survives a restart and still applies after
        // signing in and in the settings field.
        restart();
        assertTrue(shows("Dein Frauenkalender"));
        click(R.id.without_registration);
        openTab(2);
        tap("Einstellungen");
        assertEquals("Deutsch", text(R.id.language_edit_text));
    }

    @Test
    public void reminderSwitchesSetTheirAlarms() {
        DateTime periodStart = today().minusDays(10);
        guestWithBleeding(periodStart, 5);
        start();
        openTab(2);
        tap(activity.getString(R.string.notifications));
        assertTrue(settingsScreen() instanceof NotificationsFragment);

        SharedPreferences utils = app().getSharedPreferences("utils", 0);
        // the back key on the day count dialog turns the switch back off
        click(R.id.menstruation_switch);
        ShadowAlertDialog.getLatestDialog().onBackPressed();
        idle();
        assertFalse(((CompoundButton) view(R.id.menstruation_switch)).isChecked());
        assertFalse(utils.getBoolean("isMenstruationAlarmOn", true));

        click(R.id.menstruation_switch);
        // Picking 3 turns the switch on and stores 3 days, so alarm 0 fires 3 days before the next
        // period at start plus 28 days.
        pick(3);

        assertTrue(utils.getBoolean("isMenstruationAlarmOn", false));
        assertEquals(3, utils.getInt("notificationSelectedPeriodDays", 0));
        long nextPeriod = millis(periodStart) + TimeUnit.DAYS.toMillis(28);
        assertEquals(nextPeriod - TimeUnit.DAYS.toMillis(3), alarm(0).triggerAtTime);

        click(R.id.ovulation_switch);
        pick(1);
        // The next ovulation is 28 / 2 - 2 = 12 days into the next cycle, and picking 1 reminds a
        // day before it.
        long nextOvulation = millis(periodStart) + TimeUnit.DAYS.toMillis(28 + 12);
        assertEquals(nextOvulation - TimeUnit.DAYS.toMillis(1), alarm(1).triggerAtTime);

        // Switching menstruation off cancels only its own alarm, and the ovulation alarm stays.
        click(R.id.menstruation_switch);
        assertNull(alarm(0));
        assertNotNull(alarm(1));
    }

    @Test
    public void backStepsFromTheSettingsScreensToTheList() {
        start();
        click(R.id.without_registration);
        openTab(2);
        assertTrue(settingsScreen() instanceof ListViewFragment);

        tap(activity.getString(R.string.notifications));
        activity.onBackPressed();
        idle();
        assertTrue(settingsScreen() instanceof ListViewFragment);

        tap(activity.getString(R.string.profile));
        assertTrue(settingsScreen() instanceof ProfileFragment);
        assertNotNull(settingsScreen().getChildFragmentManager().findFragmentByTag("anonymUser"));
        click(R.id.user_log_in_button);
        assertTrue(settingsScreen().getChildFragmentManager().findFragmentById(R.id.fragments_container)
                instanceof LoginFragment);
        // Each back step pops one level: the login form back to the anonymous profile, then the
        // profile back to the list. A last back at the list finishes the activity.
        activity.onBackPressed();
        idle();
        assertNotNull(settingsScreen().getChildFragmentManager().findFragmentByTag("anonymUser"));
        activity.onBackPressed();
        idle();
        assertTrue(settingsScreen() instanceof ListViewFragment);

        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
    }
}

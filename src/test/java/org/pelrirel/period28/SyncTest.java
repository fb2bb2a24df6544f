/*
 * End-to-end sync tests against the accounts and sync servers. One test signs in, records a day
 * and a cycle length, and waits for each upload; it then reinstalls and logs in again to see them
 * come back. The other calls JSONDataParser's upload, timestamp and download requests directly. An
 * upload counts as done once the datasource's queue of days to sync is empty.
 */
package org.pelrirel.period28;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.io.DataOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.TreeSet;

import org.junit.Test;
import org.zenvatro.MainDatasource;
import org.zenvatro.Settings;

public class SyncTest extends ServerTest {

    private static boolean nothingQueued() {
        return MainDatasource.getInstance(app()).getDaysToCacheForSyncWithServer().isEmpty();
    }

    /** The settings the sync server holds for the signed-in user. */
    private static String serverSettings() {
        try {
            HttpURLConnection connection = (HttpURLConnection)
                    new URL("https://m.cycle-sync.example/settings.php?json").openConnection();
            connection.setDoOutput(true);
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            // The server is asked with the user id and its md5 value from the profile. Any failure
            // yields an empty string, which keeps the wait polling.
            out.writeBytes("period28auth=" + profile().getString("user_id", "") + "&dscauth="
                    + profile().getString("user_id_md5", ""));
            out.close();
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** A new install: no preferences, no files, a new process. */
    private void reinstall() {
        controller.pause().stop().destroy();
        idle();
        // All three preference files and every file in the files directory are cleared, so after
        // freshProcess the data can only come back from the server.
        for (String prefs : new String[] {"user_profile_data", "utils", "period_app_averages"}) {
            app().getSharedPreferences(prefs, 0).edit().clear().commit();
        }
        for (File file : app().getFilesDir().listFiles()) {
            file.delete();
        }
        freshProcess();
        start();
    }

    @Test
    public void daysAndSettingsTravelBetweenInstalls() throws Exception {
        String email = signedIn();

        openDay(today());
        tap(activity.getString(R.string.bleeding_normal));
        ((EditText) view(R.id.noteEditText)).setText("pain 50% less & +1");
        click(R.id.saveButton);
        // Leaving the day screen uploads the saved day. The sex entry below has no save click and
        // goes up only when the activity pauses.
        activity.onBackPressed();
        waitFor("the upload on leaving the day", SyncTest::nothingQueued);
        openDay(today());
        tap(activity.getString(R.string.others_sex_text));
        controller.pause();
        waitFor("the upload on pause", SyncTest::nothingQueued);
        controller.resume();
        openTab(2);
        tap(activity.getString(R.string.settings));
        // the settings refresh from the server ends while the dialog is open
        click(R.id.period_edit_text);
        settle();
        pick(30);
        waitFor("the settings upload", () -> serverSettings().contains("\"period\":\"30\""));

        reinstall();
        logIn(email, "secret1");

        // Everything asserted after the reinstall came from the server: the bleeding icon, sex 1,
        // the note and the 30-day cycle.
        assertEquals(R.drawable.normal, icon(today()));
        Day day = MainDatasource.getInstance(app()).getUserFilledMonthsDataDayByTimeStamp(millis(today()));
        assertEquals(1, day.getSex());
        assertEquals("pain 50% less & +1", day.getNote());
        assertEquals(30, Settings.getInstance(app()).getAverageCycleLength());

        // A restart while offline still shows the day, so the downloaded data was stored locally.
        network(false);
        restart();
        assertEquals(R.drawable.normal, icon(today()));
    }

    @Test
    public void theOtherServerCallsWork() throws Exception {
        signedIn();
        JSONDataParser parser = new JSONDataParser(activity);
        // A new account with nothing uploaded reports server timestamp 0.
        assertEquals(0, parser.getServerTimeStampFromJSON(parser.getServerTimeStampToJSONString()));

        Day day = new Day(millis(today()), Consts.BLEEDING_HEAVY);
        day.setHeadache(1);
        day.setNote("a & b");
        assertEquals(200, parser.uploadDayToServer(day.getDate(), parser.serializeDayToURL(day)));
        long saved = parser.getServerTimeStampFromJSON(parser.getServerTimeStampToJSONString());
        assertTrue(saved > 0);

        // Asking after saved - 1 returns the one day and asking after saved returns none, so only
        // changes strictly later than the given time come back.
        TreeSet<Day> modified = parser.extractAllModifiedDataFromJSON(parser.getModifiedDataAfterTime(saved - 1));
        assertEquals(1, modified.size());
        assertEquals(day.getDate(), modified.first().getDate());
        assertEquals(Consts.BLEEDING_HEAVY, modified.first().getBleeding());
        assertEquals(1, modified.first().getHeadache());
        assertEquals("a & b", modified.first().getNote());
        assertTrue(parser.extractAllModifiedDataFromJSON(parser.getModifiedDataAfterTime(saved)).isEmpty());

        MainDatasource datasource = MainDatasource.getInstance(app());
        // Emptying the in-memory months first means the heavy bleeding read back can only come
        // from the three-month download.
        datasource.setUserFilledMonthsData(new HashMap<>());
        parser.extractAllDataFromJSON(parser.getLastThreeMonthsToJSONString());
        assertEquals(Consts.BLEEDING_HEAVY, datasource.getUserFilledMonthsDataDayByTimeStamp(millis(today())).getBleeding());
    }
}

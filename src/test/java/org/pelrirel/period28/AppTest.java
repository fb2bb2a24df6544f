package org.pelrirel.period28;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Date;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import hirondelle.date4j.DateTime;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.utils.FileSaveAndRetrieve;
import org.zenvatro.MainDatasource;
import org.zenvatro.Settings;
import org.zenvatro.Utilities;

/**
 * Starts the app as the host does and helps tests wait for its background work. The app keeps
 * process-wide singletons; each test starts with fresh ones, as a new process would. The stand-in
 * servers' HTTPS needs Robolectric's Conscrypt off.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTest {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void freshProcess() {
        MainDatasource.getInstance(RuntimeEnvironment.getApplication()).clearDatasource();
        Settings.setsInstance(null);
        AccessToken.setCurrentAccessToken(null);
        GoogleApiClient.setDefaultAccountName(null);
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static DateTime today() {
        return CalendarHelper.convertDateToDateTime(new Date());
    }

    protected static long millis(DateTime day) {
        return day.getMilliseconds(TimeZone.getDefault());
    }

    /** A guest who has recorded, as the day editor does, normal bleeding from first on for days. */
    protected static void guestWithBleeding(DateTime first, int days) {
        app().getSharedPreferences("user_profile_data", 0).edit().putInt("is_logged", 1).commit();
        MainDatasource datasource = MainDatasource.getInstance(app());
        FileSaveAndRetrieve.readFromFile(datasource, app());
        for (int i = 0; i < days; i++) {
            long millis = millis(first.plusDays(i));
            Day day = new Day(millis, Consts.BLEEDING_NORMAL);
            day.setIsUserClick(1);
            datasource.addDayInUserFilledDataMonth(Utilities.monthStringFromDate(new Date(millis)), day);
        }
        FileSaveAndRetrieve.writeToFile(datasource, app());
        datasource.clearDatasource();
    }

    protected MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /**
     * Restarts the app: the activity is destroyed, the process singletons are dropped and the
     * resources are back in the device's language.
     */
    protected MainActivity restart() {
        controller.pause().stop().destroy();
        freshProcess();
        RuntimeEnvironment.setQualifiers("+en-rUS");
        return start();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; background tasks go on meanwhile. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("Timed out waiting for " + what);
    }

    protected String monthTitle(DateTime day) {
        return activity.getResources().getStringArray(R.array.months_array)[day.getMonth() - 1] + " " + day.getYear();
    }

    /** The countdown's text for count days. */
    protected String days(int count) {
        return activity.getResources().getQuantityString(R.plurals.days_text, count, count);
    }

    protected GridView grid() {
        return (GridView) view(R.id.calendar_gridview);
    }

    /** The grid's cell of that day, or null when the shown month has none. */
    protected View cell(DateTime day) {
        GridView grid = grid();
        for (int i = 0; i < grid.getCount(); i++) {
            if (day.equals(grid.getItemAtPosition(i))) {
                return grid.getChildAt(i - grid.getFirstVisiblePosition());
            }
        }
        return null;
    }

    protected static int resourceOf(Drawable drawable) {
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    protected int icon(DateTime day) {
        return resourceOf(((ImageView) cell(day).findViewById(R.id.day_event_image)).getDrawable());
    }

    /** Taps the day's cell in the shown month, which opens the day editor. */
    protected DayEventsFragment openDay(DateTime day) {
        GridView grid = grid();
        for (int i = 0; i < grid.getCount(); i++) {
            if (day.equals(grid.getItemAtPosition(i))) {
                grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, i);
            }
        }
        idle();
        return tabs().getDayEventsFragment();
    }

    /** Waits until the background tasks started so far have finished and delivered their results. */
    protected static void settle() {
        boolean[] done = {false};
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                done[0] = true;
            }
        }.execute();
        waitFor("the background tasks", () -> done[0]);
    }

    protected <T extends Fragment> T fragment(String tag) {
        @SuppressWarnings("unchecked")
        T fragment = (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment;
    }

    protected TabsFragment tabs() {
        return fragment("tabs_frag");
    }

    /** Taps the tab: 0 calendar, 1 history, 2 settings. */
    protected void openTab(int index) {
        tabs().getmTabHost().getTabWidget().getChildTabViewAt(index).performClick();
        idle();
    }

    /** The fragment the settings tab shows now. */
    protected Fragment settingsScreen() {
        return tabs().getChildFragmentManager().findFragmentByTag(TabsFragment.SETTINGS_TAB_TAG)
                .getChildFragmentManager().findFragmentByTag("frag");
    }

    /** Sets the picker of the shown dialog to value and presses its OK button. */
    protected static void pick(int value) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        picker(dialog.getWindow().getDecorView()).setValue(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static NumberPicker picker(View view) {
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                NumberPicker found = picker(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The alarm set for a notification type (its request code), or null. */
    protected static ShadowAlarmManager.ScheduledAlarm alarm(int notificationType) {
        AlarmManager alarmManager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == notificationType) {
                return alarm;
            }
        }
        return null;
    }

    private NetworkInfo network;

    /** Takes the device's network away, or gives it back. */
    protected void network(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (network == null) {
            network = connectivity.getActiveNetworkInfo();
        }
        shadowOf(connectivity).setActiveNetworkInfo(connected ? network : null);
    }

    protected View view(int id) {
        return activity.findViewById(id);
    }

    protected void click(int id) {
        View view = view(id);
        if (view == null) {
            fail("No view " + activity.getResources().getResourceEntryName(id));
        }
        view.performClick();
        idle();
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Whether a shown view of the window has this text. */
    protected boolean shows(String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    /** The shown view under root with this text, or null. */
    protected static TextView find(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown view with this text, or the list item that it is. */
    protected void tap(String text) {
        TextView view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            fail("Nothing shows " + text);
        }
        if (!view.isClickable() && view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        idle();
    }
}

/*
 * Shows and edits a single day's entries on a screen of section views: bleeding, ovulation,
 * others, symptoms, emotions and notes. On creation it reads the day and timestamp from the
 * fragment arguments and loads two Day objects from MainDatasource. One is the complete day, which
 * fills the views. The other holds the user's own entries, which edits are merged into. Each
 * section view reports a change through updateDB, which copies its buttons into the user-filled
 * day, handles the pap smear reminder, queues the day for server sync, stores it in its month and
 * writes the data source to a file. The back button reloads month data, may start a background
 * upload, and returns the parent calendar fragment to the shown date.
 */
package org.pelrirel.period28;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.Taldevex.DataSenderCallback;
import org.Taldevex.HttpStatusCodes;
import org.zenvatro.MainDatasource;
import org.zenvatro.Settings;
import org.zenvatro.Utilities;
import hirondelle.date4j.DateTime;
import org.braleno.BleedingCustomView;
import org.braleno.EmotionsCustomView;
import org.braleno.EventsForADay;
import org.braleno.NoteCustomView;
import org.braleno.OthersCustomView;
import org.braleno.OvulationCustomView;
import org.braleno.SymptomsCustomView;
import org.belsalin.AlarmReceiver;
import org.utils.FileSaveAndRetrieve;
import org.utils.Utils;

/**
 * A fragment for full day event
 */
public class DayEventsFragment extends Fragment implements View.OnClickListener, MadeChangeListener, ScrollByListener {

    public static final String DAY_BUNDLE_KEY = "day";
    public static final String MONTH_BUNDLE_KEY = "month";
    public static final String YEAR_BUNDLE_KEY = "year";
    public static final String TIME_STAMP_BUNDLE_KEY = "timeStamp";

    /**
     * Static, so every instance and any other class that reads it see the value from the most
     * recent onCreateView.
     */
    public static int bleedingDays = 0;

    /**
     * Midnight of the shown day; onClick later replaces it with a value derived from the displayed
     * Day, and back navigation reads it.
     */
    private DateTime dateTime;

    private int periodDays = 0;

    private MainDatasource instance;

    private TextView currentDayTV;
    private ScrollView scrollView;
    private RelativeLayout layout;
    private RelativeLayout toastLayout;
    private RelativeLayout relativeLayout;

    private EventsForADay bleedingCustomView;
    private EventsForADay ovulationCustomView;
    private EventsForADay othersCustomView;
    private EventsForADay symptomsCustomView;
    private EventsForADay emotionsCustomView;
    private EventsForADay notesCustomView;

    /**
     * The six section views in a fixed order; it is cleared before being refilled so that
     * re-creating the view doesn't add them twice.
     */
    private ArrayList<EventsForADay> eventsForADays = new ArrayList<>();

    private ArrayList<Day> daysForAddingInDB;

    private List<String> listOfMonths;
    private List<String> listOfDays;
    private List<String> listAmPm;

    /**
     * The day's user-entered data; each section edit is merged into this object before it is
     * saved.
     */
    private Day currentDayUserFilled;
    /**
     * The day used to fill the section views when the screen is built or refreshed.
     */
    private Day currentDayToFillScreen;
    /**
     * Key for both data source lookups and, in updateDB, for choosing the month a saved day is
     * stored under.
     */
    private long timeStamp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.day_events_fragment, container, false);

        instance = MainDatasource.getInstance(getActivity());

        daysForAddingInDB = new ArrayList<>();

        int dayText = getArguments().getInt(DAY_BUNDLE_KEY);
        int monthText = getArguments().getInt(MONTH_BUNDLE_KEY);
        int yearText = getArguments().getInt(YEAR_BUNDLE_KEY);
        timeStamp = getArguments().getLong(TIME_STAMP_BUNDLE_KEY);

        // Hours, minutes, seconds and nanoseconds are zero, so the fallback Day objects below get
        // the local midnight of the requested day.
        dateTime = new DateTime(yearText, monthText, dayText, 0, 0, 0, 0);

        currentDayToFillScreen = instance.getCompleteMonthsDataDayByTimeStamp(timeStamp);
        // If the data source has no entry for this timestamp, an empty Day at local midnight
        // stands in, so the views always have a non-null day to read.
        if (currentDayToFillScreen == null) {
            currentDayToFillScreen = new Day(dateTime.getMilliseconds(TimeZone.getDefault()));
        }

        currentDayUserFilled = instance.getUserFilledMonthsDataDayByTimeStamp(timeStamp);
        if (currentDayUserFilled == null) {
            currentDayUserFilled = new Day(dateTime.getMilliseconds(TimeZone.getDefault()));
        }

        final SharedPreferences preferences = getActivity().getSharedPreferences("period_app_averages", Context.MODE_PRIVATE);
        periodDays = Utils.representPeriodValueInDays(preferences.getInt("periodDurationSelectedValue", 0), preferences);
        // Overwrites the shared static bleedingDays each time a day screen is created; a stored
        // selection missing from the preferences is read as 0.
        bleedingDays = Utils.representDurationValueInDays(preferences.getInt("bleedingDurationSelectedValue", 0), preferences);

        findViewsById(view);

        eventsForADays.clear();
        eventsForADays.add(bleedingCustomView);
        eventsForADays.add(othersCustomView);
        eventsForADays.add(ovulationCustomView);
        eventsForADays.add(symptomsCustomView);
        eventsForADays.add(emotionsCustomView);
        eventsForADays.add(notesCustomView);

        // Bleeding and others register only for change callbacks; the remaining four sections also
        // get scroll requests through scrollTheScrollViewBy.
        bleedingCustomView.setMadeChangeListener(this);
        othersCustomView.setMadeChangeListener(this);
        ovulationCustomView.setMadeChangeListener(this);

        ovulationCustomView.setScrollByListener(this);
        symptomsCustomView.setMadeChangeListener(this);
        symptomsCustomView.setScrollByListener(this);
        emotionsCustomView.setMadeChangeListener(this);
        emotionsCustomView.setScrollByListener(this);
        notesCustomView.setMadeChangeListener(this);
        notesCustomView.setScrollByListener(this);

        // Runs after findViewsById and the listener setup, because it reads the section views
        // gathered into eventsForADays.
        updateAllViewsFromDay();
        refreshCurrentDayTextViewAndScrollView(dateTime);

        return view;
    }

    /**
     * Re-reads the timestamp from the arguments rather than from the passed date. The passed date
     * is used only for the fallback days and the header, and the dateTime field is left unchanged.
     */
    public void readAgainAndRefreshFragmentData(DateTime dateTime) {
        timeStamp = getArguments().getLong(TIME_STAMP_BUNDLE_KEY);

        currentDayToFillScreen = instance.getCompleteMonthsDataDayByTimeStamp(timeStamp);
        currentDayUserFilled = instance.getUserFilledMonthsDataDayByTimeStamp(timeStamp);

        if (currentDayToFillScreen == null) {
            currentDayToFillScreen = new Day(dateTime.getMilliseconds(TimeZone.getDefault()));
        }
        if (currentDayUserFilled == null) {
            currentDayUserFilled = new Day(dateTime.getMilliseconds(TimeZone.getDefault()));
        }

        refreshCurrentDayTextViewAndScrollView(dateTime);
        updateAllViewsFromDay();
    }

    @Override
    public void onClick(View v) {

        // Recomputed on every click from the displayed day, so back navigation opens the calendar
        // at this day even if the field was set earlier.
        dateTime = Utils.fromDayToDateTime(currentDayToFillScreen);

        switch (v.getId()) {
            case R.id.backButtonLayout:
                // Month data is reloaded before leaving, so the calendar shows the edits just
                // saved.
                instance.reloadMonthDataAndBuffersForCurrentDisplayedMonth();
                Utils.hideSoftKeyboard(getActivity(), v);
                executeBackPressed();
                break;
            default:
                break;

        }
    }

    private void executeBackPressed() {
        // An unset login flag counts as not logged in.
        final int isLogged = getActivity().getSharedPreferences("user_profile_data", Context.MODE_PRIVATE).getInt("is_logged", Consts.NOT_LOGGED_VALUE);
        // An upload starts only when the device is online, the user is logged in and at least one
        // day is waiting for sync.
        if (Utils.isInternetAvailable(getActivity().getApplicationContext())
                && isLogged == Consts.LOGGED_USER && (!instance.getDaysToCacheForSyncWithServer().isEmpty())) {
            AllDataSender sender = new AllDataSender(getActivity(), null, true, new DataSenderCallback() {
                @Override
                public void onDataSent(int statusCode) {
                    FragmentActivity activity = getActivity();
                    // The callback may arrive after the fragment has left its activity, so a null
                    // activity skips the navigation; any status other than OK also skips it.
                    if (HttpStatusCodes.OK.equalTo(statusCode) && activity != null) {
                        ((MainActivity) activity).openCalendarView(false);
                    }
                }
            });
            // Runs in the background, while the calendar below loads at once whether or not an
            // upload was started.
            sender.execute();
        }
        // The cast requires this fragment to be hosted inside a CalendarTabFragment.
        CalendarTabFragment calendarTabFragment = (CalendarTabFragment) getParentFragment();
        calendarTabFragment.loadCalendarFragment(dateTime);
    }

    private void resetDay(DateTime dateTime) {
        // Bleeding and ovulation are reset and saved only when the displayed day has a non-zero
        // value in them. The other sections are reset and saved unconditionally, and each updateDB
        // call writes the whole data source to file again.
        if (this.currentDayToFillScreen.getBleeding() != 0) {
            bleedingCustomView.resetDay();
            updateDB(Consts.SECTION_BLEEDING);
        }
        if (this.currentDayToFillScreen.getOvulation() != 0) {
            ovulationCustomView.resetDay();
            updateDB(Consts.SECTION_OVULATION);
        }
        othersCustomView.resetDay();
        updateDB(Consts.SECTION_OTHERS);

        symptomsCustomView.resetDay();
        updateDB(Consts.SECTION_SYMPTOMS);

        emotionsCustomView.resetDay();
        updateDB(Consts.SECTION_EMOTION);

        // The note view is cleared, but no updateDB call follows for the note section here.
        notesCustomView.resetDay();

    }

    private void refreshCurrentDayTextViewAndScrollView(DateTime dateTime) {
        setDataLists();

        // Formats the day number without padding and the full month name taken from the resource
        // list, so the fifth of March shows as "5" followed by the third entry of months_array.
        String format = dateTime.format("D MMMM", listOfMonths, listOfDays, listAmPm);
        currentDayTV.setText(format);

    }

    private void setDataLists() {
        String[] monthArray = getResources().getStringArray(R.array.months_array);
        listOfMonths = Arrays.asList(monthArray);

        String[] daysArray = getResources().getStringArray(R.array.days_array);
        listOfDays = Arrays.asList(daysArray);

        String[] amPmArray = getResources().getStringArray(R.array.am_pm_array);
        listAmPm = Arrays.asList(amPmArray);
    }

    private void findViewsById(View view) {
        Typeface italicBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PT_Serif-Web-BoldItalic.ttf");

        // The touch listener returns false, so the scroll view still scrolls normally after the
        // keyboard is hidden.
        scrollView = (ScrollView) view.findViewById(R.id.scrollerView);
        /**
         * set touch listener to hide soft keyboard after touch out of the keyboard
         */
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Guards against having no focused view, whose window token would otherwise be
                // read from null.
                if (getActivity().getWindow().getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getWindow().getCurrentFocus().getWindowToken(), 0);
                }
                return false;
            }
        });
        currentDayTV = (TextView) view.findViewById(R.id.dayNumber);
        currentDayTV.setTypeface(italicBold);

        relativeLayout = (RelativeLayout) view.findViewById(R.id.backButtonLayout);
        relativeLayout.setOnClickListener(this);

        bleedingCustomView = (BleedingCustomView) view.findViewById(R.id.bleeding_layout);
        othersCustomView = (OthersCustomView) view.findViewById(R.id.others_layout);
        ovulationCustomView = (OvulationCustomView) view.findViewById(R.id.ovulation_layout);
        symptomsCustomView = (SymptomsCustomView) view.findViewById(R.id.symptoms_layout);
        emotionsCustomView = (EmotionsCustomView) view.findViewById(R.id.emotions_layout);
        notesCustomView = (NoteCustomView) view.findViewById(R.id.note_layout);
        // Runs after the section views are assigned, since it changes their visibility.
        manageLayoutsShowing();

        layout = (RelativeLayout) view.findViewById(R.id.scrollChild);
        toastLayout = (RelativeLayout) view.findViewById(R.id.toastMessageLayout);
        // The confirmation banner starts hidden; showToastMessage makes it visible after each
        // saved edit.
        toastLayout.setVisibility(View.GONE);
    }

    /**
     * Hide layouts that user doesn't want to see on Calendar.
     */
    private void manageLayoutsShowing() {
        Settings settingsInstance = Settings.getInstance(getActivity());
        // A setting value of 1 hides the related section, and any other value leaves it shown.
        if (settingsInstance.getMood() == 1) {
            emotionsCustomView.setVisibility(View.GONE);
        }
        if (settingsInstance.getSymptoms() == 1) {
            symptomsCustomView.setVisibility(View.GONE);
        }
        if (settingsInstance.getPeriod() == 1) {
            bleedingCustomView.setVisibility(View.GONE);
        }
        // Ovulation is hidden only when both ovulation settings are 1, and others only when all
        // five of its settings are 1, so a section stays visible while any one of its items is
        // enabled.
        if (settingsInstance.getOvulationTest() == 1 && settingsInstance.getOvulation() == 1) {
            ovulationCustomView.setVisibility(View.GONE);
        }
        if (settingsInstance.getWeight() == 1 && settingsInstance.getCytologicalSmear() == 1 && settingsInstance.getPill() == 1 && settingsInstance.getPregnancyTest() == 1 && settingsInstance.getSexualContacts() == 1) {
            othersCustomView.setVisibility(View.GONE);
        }
    }

    private void updateAllViewsFromDay() {
        for (EventsForADay eventSection : eventsForADays) {
            eventSection.updateButtonsLayoutFromDay(currentDayToFillScreen);
        }
    }

    @Override
    public void updateDB(int eventId) {
        // Only ever cleared; the save below goes through the data source rather than this list.
        daysForAddingInDB.clear();

        switch (eventId) {
            case Consts.SECTION_BLEEDING:

                // Every section builds on currentDayUserFilled, so an edit keeps the day's other
                // sections.
                currentDayUserFilled = bleedingCustomView.updateDayFromButtonsInfo(currentDayUserFilled);

                // A positive bleeding value marks the day as a user click and a zero value as a
                // blank click. Both paths also set isUserFilled through setIsUserClick, and a
                // negative value sets neither marker.
                if (currentDayUserFilled.getBleeding() > 0) {
                    currentDayUserFilled.setIsUserClick(Consts.ITS_USER_CLICK);
                    showToastMessage();
                } else if (currentDayUserFilled.getBleeding() == 0) {
                    currentDayUserFilled.setIsUserClick(Consts.ITS_BLANK_CLICK);
                    showToastMessage();
                }
                break;

            case Consts.SECTION_OVULATION:

                currentDayUserFilled = ovulationCustomView.updateDayFromButtonsInfo(currentDayUserFilled);
                showToastMessage();
                break;

            case Consts.SECTION_OTHERS:

                currentDayUserFilled = othersCustomView.updateDayFromButtonsInfo(currentDayUserFilled);

                final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("utils", Context.MODE_PRIVATE);
                final long lastPapSmearDate = sharedPreferences.getLong("last_pap_smear_date", 0);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                // A pap smear newer than the stored date becomes the new last date and schedules a
                // reminder; with nothing stored, the default 0 lets any positive date through. For
                // example, ticking it on day D stores D and sets an alarm for D plus 365 days.
                if (currentDayUserFilled.getPap_smear() == 1 && lastPapSmearDate < currentDayUserFilled.getDate()) {
                    editor.putLong("last_pap_smear_date", currentDayUserFilled.getDate());
                    editor.apply();

                    createPapSmearNotification(currentDayUserFilled);
                } else if (currentDayUserFilled.getPap_smear() != 1 && lastPapSmearDate == currentDayUserFilled.getDate()) {
                    editor.remove("last_pap_smear_date");
                    editor.apply();

                    stopPapSmearNotification();
                }

                showToastMessage();
                break;

            case Consts.SECTION_SYMPTOMS:

                currentDayUserFilled = symptomsCustomView.updateDayFromButtonsInfo(currentDayUserFilled);
                showToastMessage();
                break;

            case Consts.SECTION_EMOTION:

                currentDayUserFilled = emotionsCustomView.updateDayFromButtonsInfo(currentDayUserFilled);
                showToastMessage();
                break;

            case Consts.SECTION_NOTE:

                currentDayUserFilled = notesCustomView.updateDayFromButtonsInfo(currentDayUserFilled);
                showToastMessage();
                break;
        }
        // The month name comes from the fragment's timestamp, not from the day's own date.
        String name = Utilities.monthStringFromDate(new Date(this.timeStamp));
        // Set explicitly because only the bleeding branch marks the day user-filled through
        // setIsUserClick.
        currentDayUserFilled.setIsUserFilled(true);
        instance.addDayToDaysToCacheForSyncWithServer(currentDayUserFilled);
        instance.addDayInUserFilledDataMonth(name, currentDayUserFilled);

        // Saves the whole data source to file after every section change.
        FileSaveAndRetrieve.writeToFile(instance, getActivity());
    }

    @Override
    public void scrollTheScrollViewBy(final Rect rect) {
        // The Handler binds to the looper of the calling thread, and the request runs 60 ms later,
        // once the delay has passed.
        Handler h = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Asks the scroll child to bring the given rectangle into view, which makes the
                // enclosing scroll view scroll to it.
                layout.requestRectangleOnScreen(rect);
            }
        };
        h.postDelayed(r, 60);

    }

    private void showToastMessage() {
        toastLayout.setVisibility(View.VISIBLE);
        Fx.translate_down_up(getActivity(), toastLayout);
    }

    public RelativeLayout getRelativeLayout() {
        return relativeLayout;
    }

    private void createPapSmearNotification(Day day) {
        AlarmManager alarmMgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(getActivity(), AlarmReceiver.class);
        intent.putExtra("notificationType", Consts.PAP_SMEAR_NOTIFICATION_CODE);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(getActivity(), Consts.PAP_SMEAR_NOTIFICATION_CODE, intent, PendingIntent.FLAG_ONE_SHOT);

        // Fires once, with a wake-up, at the day's date plus 365 days as computed by Utils; for a
        // given request code, a newer pending intent and alarm stand in for an older one.
        alarmMgr.set(AlarmManager.RTC_WAKEUP, Utils.dayInMillisPlusDays(day.getDate(), 365), alarmIntent);
    }

    public void stopPapSmearNotification() {
        AlarmManager alarmMgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(getActivity(), AlarmReceiver.class);
        // Extras aren't part of intent matching, so this intent, which has no extra, still finds
        // the pending intent made in createPapSmearNotification by its receiver class and request
        // code.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(getActivity(), Consts.PAP_SMEAR_NOTIFICATION_CODE, intent, PendingIntent.FLAG_ONE_SHOT);

        alarmMgr.cancel(alarmIntent);
    }
}

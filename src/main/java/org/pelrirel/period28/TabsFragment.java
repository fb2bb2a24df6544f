/*
 * Sets up a bottom tab bar with calendar, history and settings tabs in a FragmentTabHost, placing
 * each tab's fragment in frags_container through the child fragment manager. Every tab view gets
 * its own click listener that calls tabSelection. Depending on the tab, a tap then reloads month
 * data through MainDatasource, clicks a shown day-events layout, or puts the settings list back.
 * Tab sizes are derived from the screen size. Other code calls in through
 * refreshCalendarFragmentViews, reloadCalendarFragment, the tab host getter and the
 * dayEventsFragment accessors.
 */
package org.pelrirel.period28;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.zenvatro.MainDatasource;
import org.welmevel.HistoryFragment;

public class TabsFragment extends Fragment {

    public static final String CALENDAR_TAB_TAG = "tab1";
    public static final String HISTORY_TAB_TAG = "tab2";
    public static final String SETTINGS_TAB_TAG = "tab3";

    /**
     * These indices follow the order of the addTab calls and must stay in step with it, because
     * tabSelection and setTabWidgetSpecs address tabs by position.
     */
    private static final int CALENDAR_TAB_INDEX = 0;
    private static final int HISTORY_TAB_INDEX = 1;
    private static final int SETTINGS_TAB_INDEX = 2;

    private FragmentTabHost mTabHost;
    private Typeface tf;
    /**
     * Set from outside through setDayEventsFragment and null until then; tabSelection checks for
     * null.
     */
    private DayEventsFragment dayEventsFragment;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tabs_fragment, container, false);

        // Loaded before the tabs are added, because getTabIndicatorTextView applies it to each
        // indicator.
        tf = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/PT_Sans-Narrow-Web-Bold.ttf");

        mTabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
        mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.frags_container);

        mTabHost.addTab(mTabHost.newTabSpec(CALENDAR_TAB_TAG).setIndicator(getTabIndicatorTextView(mTabHost.getContext(),
                        R.string.calendar_tab)),
                CalendarTabFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec(HISTORY_TAB_TAG).setIndicator(getTabIndicatorTextView(mTabHost.getContext(),
                        R.string.history_tab)),
                HistoryFragment.class, null);

        mTabHost.addTab(mTabHost.newTabSpec(SETTINGS_TAB_TAG).setIndicator(getTabIndicatorImageView(mTabHost.getContext())),
                SettingsTabFragment.class, null);

        for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
            // Copied into a final local because the anonymous listener can capture only final or
            // effectively final locals; each listener keeps its own index.
            final int tabIndex = i;
            // Replacing the tab view's click listener sends every tap through tabSelection instead
            // of switching tabs directly.
            mTabHost.getTabWidget().getChildTabViewAt(tabIndex).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tabSelection(tabIndex);
                }
            });
        }

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        setTabWidgetSpecs(size);

        return view;
    }

    public void refreshCalendarFragmentViews() {
        // FragmentTabHost tags each tab's fragment with its tab tag, so this lookup returns null
        // while that fragment does not exist.
        CalendarTabFragment calendarTabFragment = (CalendarTabFragment) getChildFragmentManager().findFragmentByTag(CALENDAR_TAB_TAG);
        if (calendarTabFragment != null) {
            CalendarFragment calendarFragment = calendarTabFragment.getCalendarFragment();

            // Only a calendar that is on screen gets redrawn; in every other state nothing
            // happens.
            if (calendarFragment != null && calendarFragment.isVisible()) {
                calendarFragment.redrawGridView();
            }
        }
    }

    public void reloadCalendarFragment() {
        CalendarTabFragment calendarTabFragment = (CalendarTabFragment) getChildFragmentManager().findFragmentByTag(CALENDAR_TAB_TAG);

        if (calendarTabFragment != null) {
            CalendarFragment calendarFragment = calendarTabFragment.getCalendarFragment();

            // Three cases: a visible calendar is redrawn; a visible calendar tab without a visible
            // calendar gets one loaded; otherwise the calendar tab is selected, which may also
            // reload month data.
            if (calendarFragment != null && calendarFragment.isVisible()) {
                calendarFragment.redrawGridView();
            } else if (calendarTabFragment.isVisible()) {
                calendarTabFragment.loadCalendarFragment(null);
            } else {
                tabSelection(CALENDAR_TAB_INDEX);
            }
        }
    }

    public DayEventsFragment getDayEventsFragment() {
        return dayEventsFragment;
    }

    public void setDayEventsFragment(DayEventsFragment dayEventsFragment) {
        this.dayEventsFragment = dayEventsFragment;
    }

    public FragmentTabHost getmTabHost() {
        return mTabHost;
    }


    private View getTabIndicatorTextView(Context context, int title) {
        TextView tabTextView = (TextView) LayoutInflater.from(context).inflate(R.layout.single_tab_layout, null);
        tabTextView.setTypeface(tf);
        tabTextView.setText(title);

        return tabTextView;
    }

    private View getTabIndicatorImageView(Context context) {
        View imageIndicator = LayoutInflater.from(context).inflate(R.layout.single_tab_layout_settings, null);

        return imageIndicator;
    }

    private void setTabWidgetSpecs(Point size) {
        // Example: a 1080 x 1920 pixel display gives a bar 163 px high (1920 × 0.085 = 163.2, cut
        // to int) and tab widths of 432, 432 and 216 px.
        mTabHost.getTabWidget().getLayoutParams().height = (int) (size.y * 0.085);

        mTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        mTabHost.getTabWidget().setDividerDrawable(R.drawable.tabs_divider);
        mTabHost.getTabWidget().setDividerPadding(0);

        // The 0.4, 0.4 and 0.2 shares add up to the full width; getChildAt assumes exactly three
        // tab views.
        mTabHost.getTabWidget().getChildAt(CALENDAR_TAB_INDEX).getLayoutParams().width = (int) (size.x * 0.4);
        mTabHost.getTabWidget().getChildAt(HISTORY_TAB_INDEX).getLayoutParams().width = (int) (size.x * 0.4);
        mTabHost.getTabWidget().getChildAt(SETTINGS_TAB_INDEX).getLayoutParams().width = (int) (size.x * 0.2);
    }

    private void tabSelection(int tabIndex) {
        // Read before setCurrentTab, which would make the two values equal.
        boolean isChangingTab = (mTabHost.getCurrentTab() != tabIndex);
        mTabHost.setCurrentTab(tabIndex);

        switch (tabIndex) {
            case CALENDAR_TAB_INDEX:

                if (dayEventsFragment != null && dayEventsFragment.isVisible()) {
                    // Whether the user re-taps or switches to the calendar, a shown day-events
                    // fragment has its layout clicked instead of data being reloaded.
                    dayEventsFragment.getRelativeLayout().performClick();
                } else if (isChangingTab) {
                    // Reloads only when arriving from another tab, not on a re-tap.
                    MainDatasource.getInstance(getActivity()).reloadMonthDataAndBuffersForCurrentDisplayedMonth();
                }
                break;
            case HISTORY_TAB_INDEX:

                if (isChangingTab) {
                    MainDatasource.getInstance(getActivity()).reloadMonthDataAndBuffersForCurrentDisplayedMonth();
                }
                break;
            case SETTINGS_TAB_INDEX:
                SettingsTabFragment settingsTabFragment = (SettingsTabFragment) getChildFragmentManager().findFragmentByTag(SETTINGS_TAB_TAG);
                if (settingsTabFragment != null) {
                    // Runs on every tap, re-taps included, so the settings tab always goes back to
                    // its list.
                    settingsTabFragment.loadListViewFragment();
                }
                break;

        }
    }

}

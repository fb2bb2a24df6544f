/*
 * Shows a month calendar grid with a title and two countdowns, days until the next period and
 * until the next ovulation, read from the MainDatasource singleton. The fragment keeps two records
 * of the shown month in step: its own dateTime, which drives the grid and the title, and
 * mainDS.currentDisplayedMonth, which selects the month data the datasource loads. The arrow
 * buttons and left or right swipes move both by one month, refill the date list in place and tell
 * the adapter to redraw. Tapping a cell hands its date to the parent CalendarTabFragment, and
 * notifications are rescheduled each time the fragment is resumed or unhidden.
 */
package org.pelrirel.period28;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import org.zenvatro.MainDatasource;
import org.zenvatro.Utilities;
import hirondelle.date4j.DateTime;
import org.braleno.CustomGridView;
import org.utils.NotificationsUtil;
import org.utils.Utils;

public class CalendarFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private TextView thisMonthText;
	private MainDatasource mainDS;
	/**
	 * A date inside the shown month. Only its month and year select the grid; its day is kept and
	 * clamped whenever the month is shifted.
	 */
	private DateTime dateTime;
	private CalendarGridViewAdapter calendarGridViewAdapter;
	/**
	 * The same list instance is given to the adapter and refilled by CalendarHelper.getFullWeeks
	 * on every month change, so notifyDataSetChanged is enough to redraw the grid.
	 */
	private ArrayList<DateTime> thisMonthDatesList;
	
	private TextView dayUntilNextMenstruation;
	private TextView dayUntilNextOvulation;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mainDS = MainDatasource.getInstance(getActivity()
				.getApplicationContext());
		mainDS.currentDisplayedMonth = Utilities.monthStringFromDate(new Date());

		View view = inflater.inflate(R.layout.calendar_grid_fragment,
				container, false);

		// initViews reads this for the title and the first grid fill, so it has to be set before
		// that call.
		dateTime = CalendarHelper.convertDateToDateTime(new Date());

		initViews(view);

		return view;
	}

	private void initViews(View view) {

		thisMonthText = (TextView) view
				.findViewById(R.id.calendar_month_year_textview);

		Typeface textFont = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/PT_Serif-Web-BoldItalic.ttf");

		thisMonthText.setTypeface(textFont);

		refreshThisMonthTextView();

		Button prevMonth = (Button) view.findViewById(R.id.calendar_left_arrow);
		prevMonth.setOnClickListener(this);

		Button nextMonth = (Button) view
				.findViewById(R.id.calendar_right_arrow);
		nextMonth.setOnClickListener(this);

		GridView weekdaysGrid = (GridView) view
				.findViewById(R.id.weekday_gridview);

		ArrayList<String> weekdaysArray = new ArrayList<String>(Arrays.asList(
				getResources().getStringArray(R.array.days_array_shorts)));

		WeekdayArrayAdapter weekdayArrayAdapter = new WeekdayArrayAdapter(
				getActivity(), android.R.layout.simple_list_item_1,
				weekdaysArray);

		weekdaysGrid.setAdapter(weekdayArrayAdapter);

		thisMonthDatesList = new ArrayList<DateTime>();

		// get all dates fo the weeks
		CalendarHelper.getFullWeeks(dateTime.getMonth(), dateTime.getYear(),
				2, thisMonthDatesList);

		CustomGridView calendarGrid = (CustomGridView) view
				.findViewById(R.id.calendar_gridview);

		calendarGridViewAdapter = new CalendarGridViewAdapter(getActivity(),
				R.layout.simple_date_cell, thisMonthDatesList);

		calendarGrid.setAdapter(calendarGridViewAdapter);

		calendarGridViewAdapter.notifyDataSetChanged();

		calendarGrid.setOnItemClickListener(this);

		// Swiping left shows the next month and swiping right the previous one, following the same
		// paths as the arrow buttons.
		calendarGrid.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
			@Override
			public void onSwipeLeft() {
				moveToNextMonth();
			}

			@Override
			public void onSwipeRight() {
				moveToPrevMonth();
			}
		});
		
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/PT_Serif-Web-BoldItalic.ttf");
		
		Typeface fontNarrow = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/PT_Sans-Narrow-Web-Regular.ttf");
		
		dayUntilNextMenstruation = (TextView) view
				.findViewById(R.id.daysUntilNextBleedingTextView);
		dayUntilNextMenstruation.setTypeface(font);
		
		TextView dayUntilNextMenstruationTV = (TextView) view
				.findViewById(R.id.days_until_bleeding_text);
		dayUntilNextMenstruationTV.setTypeface(fontNarrow);
		
		dayUntilNextOvulation = (TextView) view.findViewById(R.id.daysUntilNextOvulationTextView);
		dayUntilNextOvulation.setTypeface(font);
		
		TextView dayUntilNextOvulationTV = (TextView) view.findViewById(R.id.days_unTil_NextOvulation_TV);
		dayUntilNextOvulationTV.setTypeface(fontNarrow);
		
		// Both countdowns are filled here, and later only by setCalendarMonth and redrawGridView;
		// the month arrows and swipes leave them as they are.
		calculateDaysUntilNextMenstruation(dayUntilNextMenstruation);
		
		calculateDaysUntilNextOvulation(dayUntilNextOvulation);
	}

	@Override
	public void onResume() {
		super.onResume();
		fragmentIsShown();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		// reschedule notifications when we return to the screen
		
		if (!hidden) {
			fragmentIsShown();
		}
	}

	private void fragmentIsShown() {
		// every time we return to the screen refresh (reschedule) notifications
		NotificationsUtil.refreshNotifications(getActivity().getApplicationContext());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.calendar_left_arrow:
			moveToPrevMonth();
			break;
		case R.id.calendar_right_arrow:
			moveToNextMonth();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Grid items are DateTime values. The next line requires this fragment to be nested in a
		// CalendarTabFragment, otherwise the cast throws ClassCastException.
		DateTime date = (DateTime) parent.getItemAtPosition(position);

		((CalendarTabFragment) getParentFragment()).loadDayEventsFragment(date, true);
	}

	private void moveToPrevMonth() {
		// The datasource month and dateTime each move back by one month, which keeps both on the
		// same month as set in onCreateView.
		mainDS.currentDisplayedMonth = Utilities.monthStringForMonthWithOffset(mainDS.currentDisplayedMonth, -1);
		mainDS.loadMonthDataAndBuffersForMonth(mainDS.currentDisplayedMonth);
		// LastDay clamps overflowing days, e.g. 31 March minus one month gives the last day of
		// February.
		dateTime = dateTime.minus(0, 1, 0, 0, 0, 0, 0,
				DateTime.DayOverflow.LastDay);
		CalendarHelper.getFullWeeks(dateTime.getMonth(), dateTime.getYear(),
				2, thisMonthDatesList);
		calendarGridViewAdapter.notifyDataSetChanged();
		refreshThisMonthTextView();
	}

	private void moveToNextMonth() {
		mainDS.currentDisplayedMonth = Utilities.monthStringForMonthWithOffset(mainDS.currentDisplayedMonth, 1);
		mainDS.loadMonthDataAndBuffersForMonth(mainDS.currentDisplayedMonth);
		// The same clamping applies going forward, so 31 January plus one month gives the last day
		// of February.
		dateTime = dateTime.plus(0, 1, 0, 0, 0, 0, 0,
				DateTime.DayOverflow.LastDay);
		CalendarHelper.getFullWeeks(dateTime.getMonth(), dateTime.getYear(),
				2, thisMonthDatesList);
		calendarGridViewAdapter.notifyDataSetChanged();
		refreshThisMonthTextView();
		
		// Only moving forward runs the prediction check; moving back does not.
		ensurePredictionsCapacity();
	}

	private void refreshThisMonthTextView() {

		String[] monthsList = getResources().getStringArray(R.array.months_array);
		// DateTime months run from 1 to 12, so month 3 reads entry 2 of the zero-based array. The
		// title is that name followed by the year.
		String month = monthsList[dateTime.getMonth() - 1];
		String monthAndYear = String.format("%s %s", month, dateTime.getYear());
		thisMonthText.setText(monthAndYear);
	}

	/**
	 * Jumps the grid to the month of the given date and refreshes the title and both countdowns.
	 * It must be called after onCreateView, because it uses the views and the adapter created
	 * there.
	 */
	public void setCalendarMonth(DateTime date) {
		dateTime = date;
		CalendarHelper.getFullWeeks(dateTime.getMonth(), dateTime.getYear(),
				2, thisMonthDatesList);
		calendarGridViewAdapter.notifyDataSetChanged();
		refreshThisMonthTextView();
		
		calculateDaysUntilNextMenstruation(dayUntilNextMenstruation);
		
		calculateDaysUntilNextOvulation(dayUntilNextOvulation);
		
		if (calendarGridViewAdapter != null) {
			calendarGridViewAdapter.notifyDataSetChanged();
		}
		
		
	}
	
	private void calculateDaysUntilNextMenstruation(TextView tv) {
		
		MainDatasource mds = MainDatasource.getInstance(getActivity());
		String daysTillNextPeriodStr = mds.getDaysTillNextPeriod();
		
		calculateDaysUntilNext(tv, daysTillNextPeriodStr);

	}
	
	private void calculateDaysUntilNextOvulation(TextView tv) {
		
		MainDatasource mds = MainDatasource.getInstance(getActivity());
		String daysTillNextOvulationStr = mds.getDaysTillNextOvulation();
		
		calculateDaysUntilNext(tv, daysTillNextOvulationStr);

	}
	
	// calculates depending on UI the next days string
	private void calculateDaysUntilNext(TextView tv, String daysTillNextStr) {
		String daysDiffStr;

		// A null value or "???" means no prediction is available and shows the unknown-days text.
		// Any other value must be a whole number, since Integer.valueOf throws
		// NumberFormatException otherwise.
		if (daysTillNextStr == null || daysTillNextStr.equals("???")) {
			daysDiffStr = getString(R.string.unknown_days);
		} else {

			int daysTillNext = Integer.valueOf(daysTillNextStr);

			// The count both picks the plural form and fills the placeholder; for example, "3"
			// gives the days_text form for 3 with 3 inserted.
			daysDiffStr = getResources().getQuantityString(R.plurals.days_text,
					daysTillNext, daysTillNext);
		}
		
		tv.setText(daysDiffStr);
	}
	
	// checks whether the shown month has passed the last bleeding prediction; no action is taken
	private void ensurePredictionsCapacity() {
		
		final SharedPreferences sp = getActivity()
				.getSharedPreferences("utils", Context.MODE_PRIVATE);

		// With no stored prediction, the shown date itself is the fallback. A missing start day
		// reads as 0 and ends the check below.
		long currentLastBleedingPrediction = sp.getLong("last_bleeding_predict", dateTime.getMilliseconds(TimeZone.getDefault()));
		long currentStartBleedingDay = sp.getLong("last_start_bleeding", 0L);
		
		// proceed if there is start bleeding day in SP
		if (currentStartBleedingDay == 0) {
			return;
		}

		// two months after the shown date
		DateTime firstDayOfShowedNextMonth = dateTime.plus(0, 2, 0, 0, 0, 0, 0,
				DateTime.DayOverflow.FirstDay);
		
		// The second test compares the prediction with one year after today, because the first
		// argument of plus is years.
		if (firstDayOfShowedNextMonth.getMilliseconds(TimeZone.getDefault()) > currentLastBleedingPrediction
				&& currentLastBleedingPrediction < Utils.getToday()
						.plus(1, 0, 0, 0, 0, 0, 0,
								DateTime.DayOverflow.FirstDay)
						.getMilliseconds(TimeZone.getDefault())) {
		}
	}

	/**
	 * Rebuilds the grid for the month already shown and refreshes both countdowns, without
	 * shifting the month or reloading month data in the datasource.
	 */
	public void redrawGridView() {
		Log.d("sadasdasdas", "redrawGridView");
		// get all dates fo the weeks
		CalendarHelper.getFullWeeks(dateTime.getMonth(), dateTime.getYear(), 2, thisMonthDatesList);
		calendarGridViewAdapter.notifyDataSetChanged();
		calculateDaysUntilNextMenstruation(dayUntilNextMenstruation);
		calculateDaysUntilNextOvulation(dayUntilNextOvulation);

	}
}

/*
 * Builds the period history screen. It asks MainDatasource to compute bleeding days, then pairs
 * each period duration with the start timestamp at the same index into History rows and hands them
 * to HistoryListAdapter. With no rows it inflates a single text layout instead. Both layouts also
 * show the last pap smear date, read from shared preferences.
 */
package org.welmevel;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.zenvatro.MainDatasource;
import hirondelle.date4j.DateTime;
import org.pelrirel.period28.CalendarHelper;
import org.pelrirel.period28.R;
import org.utils.LogUtils;

public class HistoryFragment extends Fragment {

	/**
	 * Localized month, weekday and am/pm names used by date4j formatting. setDataLists fills them,
	 * and they are shared with the adapter.
	 */
	private List<String> listOfMonths;
	private List<String> listOfDaysText;
	private List<String> listAmPm;
	/**
	 * Holds whichever layout onCreateView inflated and is replaced on every call.
	 */
	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		MainDatasource mds = MainDatasource.getInstance(getActivity());
		
		ArrayList<History> listOfDays = new ArrayList<History>();
        // Runs before the duration and start-timestamp lists are read below.
        mds.calculateBloodDaysAndEventsForMonth(null);
		
		// Must run before the adapter is built and before getDateLastPapSmear, since both format
		// dates with these lists.
		setDataLists();
		
		ArrayList<Long> durations = mds.getPeriodDurations();
		ArrayList<Long> periodStartTimestamps = mds.getPeriodStartTimestamps();
		
		LogUtils.LOGD("durations " + durations.size());
		LogUtils.LOGD("periodStartTimestamps " + periodStartTimestamps.size());
		
		// The loop bound is the duration count, so the start-timestamp list needs at least as many
		// entries. Entry i of each list describes the same period.
		for (int i = 0; i < durations.size(); i++) {
			Long date = periodStartTimestamps.get(i);
			Long daysDuration = durations.get(i);
			History history = new History(date, daysDuration);
			listOfDays.add(history);
		}

		Typeface textFontBold = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/PT_Sans-Narrow-Web-Bold.ttf");
		Typeface textFont = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/PT_Sans-Narrow-Web-Regular.ttf");

		if (listOfDays.size() > 0) {
			view = inflater.inflate(R.layout.history_fragment, container, false);

			ListView listView = (ListView) view.findViewById(R.id.history_list_view);
			HistoryListAdapter adapter = new HistoryListAdapter(getActivity(),
					R.layout.history_simple_list_item, listOfDays,
					listOfMonths, listOfDaysText, listAmPm);

			listView.setAdapter(adapter);
			TextView menstruationTV = (TextView) view.findViewById(R.id.menstruation_text);
			menstruationTV.setTypeface(textFontBold);

			TextView cycleTV = (TextView) view.findViewById(R.id.cycle_text);
			cycleTV.setTypeface(textFontBold);
		} else {
			view = inflater.inflate(R.layout.single_text_view, container, false);
			Typeface textFontBoldItalic = Typeface.createFromAsset(getActivity().getAssets(),
					"fonts/PT_Serif-Web-BoldItalic.ttf");
			TextView noDataTextView = (TextView) view.findViewById(R.id.no_data_text_view);
			noDataTextView.setTypeface(textFontBoldItalic);

		}

		// Reached with either layout, so each layout must contain these pap smear views, or
		// findViewById returns null.
		TextView lastPapSmearDateText = (TextView) view.findViewById(R.id.last_pap_smear_date);

		lastPapSmearDateText.setText(getDateLastPapSmear());
		lastPapSmearDateText.setTypeface(textFont);

		TextView lastPapSmearText = (TextView) view.findViewById(R.id.last_pap_smear_text);
		lastPapSmearText.setTypeface(textFontBold);

		return view;
	}

	private String getDateLastPapSmear() {
		final SharedPreferences sp = getActivity().getSharedPreferences("utils", Context.MODE_PRIVATE);
		String dateText = "";
		long lastPapSmearDate = sp.getLong("last_pap_smear_date", 0);

		// A zero or missing value shows "-". Otherwise the stored milliseconds are formatted; for
		// example, day 5 of the third month becomes "5", that month's name and the four-digit
		// year.
		if (lastPapSmearDate == 0) {
			dateText = "-";
		} else {

			DateTime dt = CalendarHelper.convertDateToDateTime(
					new Date(lastPapSmearDate));

			dateText = dt.format("D MMMM YYYY", listOfMonths, listOfDaysText,
					listAmPm);
		}
		return dateText;
	}

	private void setDataLists() {

		String[] months = getResources().getStringArray(R.array.months_array);
		listOfMonths = Arrays.asList(months);

		String[] days = getResources().getStringArray(R.array.days_array);
		listOfDaysText = Arrays.asList(days);

		String[] amm = getResources().getStringArray(R.array.am_pm_array);
		listAmPm = Arrays.asList(amm);

	}
}

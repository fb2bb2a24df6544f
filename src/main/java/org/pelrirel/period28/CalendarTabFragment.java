/*
 * Hosts the month calendar and a day-events screen as child fragments in one container and
 * switches between them. The parent TabsFragment keeps the DayEventsFragment instance, and that
 * reference decides whether a day screen is created and added or reused and shown. The calendar is
 * found by its tag instead. onCreateView shows the calendar first, and loadDayEventsFragment
 * depends on that because it hides the fragment registered under that tag.
 */
package org.pelrirel.period28;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.TimeZone;

import hirondelle.date4j.DateTime;

public class CalendarTabFragment extends Fragment {
	
	private static final String CALENDAR_FRAGMENT_TAG = "CAL_FRAG";
	private static final String DAY_EVENT_FRAGMENT_TAG = "DAY_FRAG";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.calendar_fragment, container, false);
		
		loadCalendarFragment(null);

		return v;
	}
	

	public void loadDayEventsFragment(DateTime dateTime, boolean useAnim) {
		TabsFragment parentFragment = (TabsFragment) getParentFragment();
		// Requires the parent fragment to be a TabsFragment; any other parent makes the cast throw
		// ClassCastException.
		DayEventsFragment fragmentToLoad = parentFragment.getDayEventsFragment();
		boolean isShowOperation = false;
		int inAnimRes = R.anim.translate_left_to_right;
		if (fragmentToLoad == null) {
			fragmentToLoad = new DayEventsFragment();
			Bundle args = putDateInBundle(dateTime);
			fragmentToLoad.setArguments(args);
			parentFragment.setDayEventsFragment(fragmentToLoad);
		} else {
			// The reused fragment keeps its argument Bundle with the new date merged in, then
			// reloads its data for that date before being shown.
			Bundle args = fragmentToLoad.getArguments();
			args.putAll(putDateInBundle(dateTime));
			fragmentToLoad.readAgainAndRefreshFragmentData(dateTime);
			//Show da fragment :)
			isShowOperation = true;
		}

		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if (useAnim) {
			fragmentTransaction.setCustomAnimations(inAnimRes, 0);
		}
		
		if (isShowOperation) {
			fragmentTransaction.show(fragmentToLoad);
		} else {
			// Added by tag next to the calendar rather than replacing it, so the calendar keeps
			// its state while hidden.
			fragmentTransaction.add(R.id.fragment_container, parentFragment.getDayEventsFragment(), DAY_EVENT_FRAGMENT_TAG);
		}
		fragmentTransaction.hide(getChildFragmentManager().findFragmentByTag(CALENDAR_FRAGMENT_TAG));
		fragmentTransaction.commit();
	}
	
	private Bundle putDateInBundle(DateTime dateTime) {
		Bundle dateToLoadData = new Bundle();
		// Stores four keys: day, month and year as DateTime gives them, and the timestamp in
		// milliseconds in the device's default time zone.
		dateToLoadData.putInt("day", dateTime.getDay());
		dateToLoadData.putInt("month", dateTime.getMonth());
		dateToLoadData.putInt("year", dateTime.getYear());
		long dateInMillis = dateTime.getMilliseconds(TimeZone.getDefault());
		dateToLoadData.putLong("timeStamp", dateInMillis);
		return dateToLoadData;
	}

	//A null dateTime returns to the calendar and drops the day events fragment
	public void loadCalendarFragment(DateTime dateTime) {
		// With null, the day screen is removed and the parent's reference cleared, so the next
		// loadDayEventsFragment creates a fresh one. The calendar is then shown if hidden, or
		// otherwise placed in the container under its tag, as on the first call from onCreateView.
		TabsFragment parentFragment = (TabsFragment) getParentFragment();
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction fragmentTransaction =fragmentManager.beginTransaction();
		CalendarFragment fragmentToLoad = getCalendarFragment();
		if (fragmentToLoad == null) {
			fragmentToLoad = new CalendarFragment();
		}
		
		if (dateTime == null) {
			if (parentFragment.getDayEventsFragment() != null) {
				fragmentTransaction.remove(parentFragment.getDayEventsFragment());
				parentFragment.setDayEventsFragment(null);
			}
			
			if (fragmentToLoad.isHidden()) {
				fragmentTransaction.show(fragmentToLoad);
			} else {
				fragmentTransaction.replace(R.id.fragment_container, fragmentToLoad, CALENDAR_FRAGMENT_TAG);
			}
		} else {
			//Switch the calendar to the given month
			fragmentToLoad.setCalendarMonth(dateTime);
			// Only the exit animation is set, and this branch assumes the parent currently holds a
			// day events fragment.
			fragmentTransaction.setCustomAnimations(0, R.anim.translate_right_to_left);
			fragmentTransaction.hide(parentFragment.getDayEventsFragment());
			fragmentTransaction.show(fragmentToLoad);
		}
		fragmentTransaction.commit();
	}

	public CalendarFragment getCalendarFragment() {
		return (CalendarFragment) getChildFragmentManager().findFragmentByTag(CALENDAR_FRAGMENT_TAG);
	}
}

/*
 * Fills a month grid of date cells for an ArrayAdapter-backed calendar, one cell per DateTime in
 * the list passed in. For each cell, getView looks the date up in the MainDatasource singleton in
 * two steps. The first key is the datasource's currentDisplayedMonth, and the second is a date
 * string built from the date's local-time milliseconds. The Day found there picks a flow or
 * ovulation icon, an icon for other entries, and the text and background style. Cells outside the
 * month of the list's eleventh entry are disabled and shown without a number. A static Day list is
 * shared by all instances and is filled or emptied through setListOfDays and
 * clearRunTimeListOfObjects.
 */
package org.pelrirel.period28;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;
import java.util.TimeZone;

import org.zenvatro.MainDatasource;
import org.zenvatro.Utilities;
import hirondelle.date4j.DateTime;
import org.utils.Utils;

public class CalendarGridViewAdapter extends ArrayAdapter<DateTime> {
    /**
     * This is the same list object the superclass holds, and getView, getItem and isEnabled index
     * it directly by grid position.
     */
    private ArrayList<DateTime> datesList;
    private int resource;
    private Typeface dateFont;
    /**
     * Reusable Day whose date is overwritten by hasDataForDateTime on each call.
     */
    private Day helper;
    private DaysComparator comparator;
    /**
     * Static, so one list is shared by every adapter instance and outlives them all; setListOfDays
     * replaces its contents and clearRunTimeListOfObjects empties it.
     */
    private static ArrayList<Day> listOfDays;
    private MainDatasource mainDS;

    public CalendarGridViewAdapter(Context context, int resource, ArrayList<DateTime> objects) {
        super(context, resource, objects);
        mainDS = MainDatasource.getInstance(context);
        datesList = objects;
        this.resource = resource;
        // The font is loaded once per adapter from the app's assets and applied to every date
        // label in getView.
        dateFont = Typeface.createFromAsset(context.getAssets(), "fonts/PT_Serif-Web-Regular.ttf");
        helper = new Day(0L);
        comparator = new DaysComparator();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = convertView;
        // A recycled cell is reused as it is, so every view it holds is reset below before being
        // set for the new date.
        if (v == null) {
            v = inflater.inflate(resource, parent, false);
        }

        boolean isEnabled = isEnabled(position);

        DateTime tempDateTime = datesList.get(position);
        Integer res = getImageResourceForDay(tempDateTime);

        ImageView eventImage = (ImageView) v.findViewById(R.id.day_event_image);

        // Clearing first matters with recycled cells: otherwise a cell whose new date has no event
        // would keep the icon of the date it showed before.
        eventImage.setImageResource(0);
        if (res != 0) {
            eventImage.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.day_event_scale));
            eventImage.setImageResource(res);
        }

        TextView dateText = (TextView) v.findViewById(R.id.calendar_tv);
        dateText.setTypeface(dateFont);
        // Today's highlight is applied only when the cell is enabled; otherwise today is styled
        // like any other day.
        if (tempDateTime.equals(Utils.getToday()) && isEnabled) {
            // Today gets a blue number and a framed background; the weekend block further down may
            // replace that background with its own today variant.
            dateText.setTextColor(getContext().getResources().getColor(R.color.light_blue));
            v.setBackgroundResource(R.drawable.green_frame_stroke_white_bg);
        } else {
            dateText.setTextColor(getContext().getResources().getColor(R.color.application_gray));
            v.setBackgroundResource(R.drawable.white_solid_shape);
        }

        // Positions at or past the list size leave the recycled cell's text untouched. Disabled
        // dates inside the list get an empty label, so only days of the current month show
        // numbers.
        if (datesList.size() > position) {
            dateText.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
            String dateTextString = datesList.get(position).getDay().toString();
            dateText.setText(dateTextString);
            if (!isEnabled(position)) {
                dateText.setText("");
            }
        }

        ImageView othersEvent = (ImageView) v.findViewById(R.id.day_other_events_blue_image);
        othersEvent.setImageResource(0);

        // The lookup key is the date string for the cell's date in milliseconds in the default
        // time zone, the same key getImageResourceForDay builds, so both icons come from the same
        // Day.
        long dateInMillis = tempDateTime.getMilliseconds(TimeZone.getDefault());
        Day tempDay = null;
        Map<String, Map<String, Day>> completeMonthsData = mainDS.getCompleteMonthsData();
        // Either map level may be missing, for example for a month with no stored entries, and
        // then no others icon is drawn.
        if (completeMonthsData != null) {
            Map<String, Day> longDayMap = completeMonthsData.get(mainDS.currentDisplayedMonth);
            if (longDayMap != null) {
				tempDay = longDayMap.get(Utilities.dateStringForTimeStamp(dateInMillis));
            }
        }

        if (tempDay != null && Utils.isThereOthersElementsInDay(tempDay)) {
            othersEvent.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.day_others_scale));
            othersEvent.setImageResource(R.drawable.other);
        }

        // Weekend columns
        if (position % 7 == 5 || position % 7 == 6) {
            // Positions 5 and 6 of each row of seven are the last two columns; for example,
            // position 12 gives 12 % 7 = 5. Their background replaces the one chosen above and
            // keeps a separate variant for today.
            if (tempDateTime.equals(Utils.getToday()) && isEnabled) {
                v.setBackgroundResource(R.drawable.weekend_solid_shape_today_bg);
            } else {
                v.setBackgroundResource(R.drawable.weekend_solid_shape_bg);
            }
        }

        return v;
    }


    @Override
    public DateTime getItem(int position) {
        // Returns null rather than throwing for a position past the list; isEnabled checks the
        // size itself before calling this, so it always gets a date.
        if (position < datesList.size()) {
            return datesList.get(position);
        }
        return null;
    }


    @Override
    public boolean isEnabled(int position) {
        // Positions beyond the list count as enabled.
        if (position >= datesList.size()) {
            return true;
        }

        // The displayed month comes from the entry at index 10, so the list must hold at least
        // eleven dates. A date before that month's first day or after its last is disabled. For an
        // October grid starting on 28 September, index 10 is 8 October, so 28 September returns
        // false.
        if (getItem(position).lt(datesList.get(10).getStartOfMonth()) || getItem(position).gt(datesList.get(10).getEndOfMonth())) {
            return false;
        }
        return true;
    }

    //Return image resource according BD data
    private Integer getImageResourceForDay(DateTime currentDateForView) {
        // Uses the same two-level lookup as getView; a null datasource or missing data yields 0,
        // which getView treats as no icon.
        long dateInMillis = currentDateForView.getMilliseconds(TimeZone.getDefault());
        Day tempDay = null;
        if (mainDS != null && mainDS.getCompleteMonthsData() != null) {
            Map<String, Map<String, Day>> completeMonthsData = mainDS.getCompleteMonthsData();
            Map<String, Day> longDayMap = completeMonthsData.get(mainDS.currentDisplayedMonth);
            if (longDayMap != null) {
                String key = Utilities.dateStringForTimeStamp(dateInMillis);
                tempDay = longDayMap.get(key);
            }
        }
        // The first match wins: recorded bleeding strength 1 to 4 comes first, then the start-day
        // flags, then the predictions. A Day with bleeding 0 and start-day bleeding flag 1 gets
        // the normal icon before ovulation is checked. One with all else 0 and ovulation
        // prediction 1 gets the ovulation prediction icon.
        if (tempDay != null) {
            if (tempDay.getBleeding() == Consts.BLEEDING_WEAK) {
                return R.drawable.weak;
            } else if (tempDay.getBleeding() == Consts.BLEEDING_NORMAL) {
                return R.drawable.normal;
            } else if (tempDay.getBleeding() == Consts.BLEEDING_HEAVY) {
                return R.drawable.heavy;
            } else if (tempDay.getBleeding() == Consts.BLEEDING_SPOTTING) {
                return R.drawable.spotting;
            } else if (tempDay.getIsStartDayBleeding() == Consts.DAY_IS_NOT_START_DAY) {
                return R.drawable.normal;
            } else if (tempDay.getIsStartDayOvulation() == Consts.DAY_IS_START_DAY_OVULATION) {
                return R.drawable.ovulation;
            } else if (tempDay.getIsStartDayOvulation() == Consts.DAY_IS_NOT_START_DAY_OVULATION) {
                return R.drawable.ovulation_lighter;
            } else if (tempDay.getIsBleedingPrediction() == 1) {
                return R.drawable.period_prediction;
            } else if (tempDay.getIsOvulationPrediction() == 1) {
                return R.drawable.ovulation_prediction;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    private Day hasDataForDateTime(DateTime dateTime) {
        helper.setDate(dateTime.getMilliseconds(TimeZone.getDefault()));
        return null;
    }

    public void setListOfDays(ArrayList<Day> listOfDays) {
        // The argument's elements are copied into the shared static list, so later changes to the
        // caller's list are not seen; a null argument makes addAll throw NullPointerException.
        if (CalendarGridViewAdapter.listOfDays == null) {
            CalendarGridViewAdapter.listOfDays = new ArrayList<Day>();
        } else {
            CalendarGridViewAdapter.listOfDays.clear();
        }
        CalendarGridViewAdapter.listOfDays.addAll(listOfDays);
    }

    private class DateTextWorker extends AsyncTask<Integer, Void, String> {
        private TextView dateText;

        DateTextWorker(TextView dateText) {
            this.dateText = dateText;
        }

        @Override
        protected String doInBackground(Integer... params) {
            if (!isEnabled(params[0])) {
                return "";
            }
            return datesList.size() > params[0] ? datesList.get(params[0]).getDay().toString() : "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dateText.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
            dateText.setText(s);
        }
    }

    private class OthersImageWorker extends AsyncTask<DateTime, Void, Boolean> {
        private ImageView imageView;

        OthersImageWorker(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Boolean doInBackground(DateTime... params) {
            Day tempDay = hasDataForDateTime(params[0]);
            return tempDay != null && Utils.isThereOthersElementsInDay(tempDay);
        }

        @Override
        protected void onPostExecute(Boolean b) {
            super.onPostExecute(b);
            imageView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.day_others_scale));
            if (b) {
                imageView.setImageResource(R.drawable.other);
            }
        }
    }

    private class EventImageWorker extends AsyncTask<DateTime, Void, Integer> {
        private ImageView imageView;

        EventImageWorker(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Integer doInBackground(DateTime... params) {
            Day tempDay = hasDataForDateTime(params[0]);

            if (tempDay != null) {
                if (tempDay.getBleeding() == Consts.BLEEDING_WEAK) {
                    return R.drawable.weak;
                } else if (tempDay.getBleeding() == Consts.BLEEDING_NORMAL) {
                    return R.drawable.normal;
                } else if (tempDay.getBleeding() == Consts.BLEEDING_HEAVY) {
                    return R.drawable.heavy;
                } else if (tempDay.getBleeding() == Consts.BLEEDING_SPOTTING) {
                    return R.drawable.spotting;
                } else if (tempDay.getIsStartDayBleeding() == Consts.DAY_IS_NOT_START_DAY) {
                    return R.drawable.normal;
                } else if (tempDay.getIsStartDayOvulation() == Consts.DAY_IS_START_DAY_OVULATION) {
                    return R.drawable.ovulation;
                } else if (tempDay.getIsStartDayOvulation() == Consts.DAY_IS_NOT_START_DAY_OVULATION) {
                    return R.drawable.ovulation_lighter;
                } else if (tempDay.getIsBleedingPrediction() == 1) {
                    return R.drawable.period_prediction;
                } else if (tempDay.getIsOvulationPrediction() == 1) {
                    return R.drawable.ovulation_prediction;
                }
            }
            return 0;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Integer res) {
            super.onPostExecute(res);
            if (res != 0) {
                imageView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.day_event_scale));
                imageView.setImageResource(res);
            }
        }
    }

    public static void clearRunTimeListOfObjects() {
        // Empties the shared list without discarding it, so a later setListOfDays refills the same
        // object.
        if (listOfDays != null) {
            listOfDays.clear();
        }
    }
}

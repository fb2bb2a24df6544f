/*
 * Turns History entries into read-only rows that show a period start date and its length in days.
 * Each getView reuses a recycled row through its ViewHolder tag, then starts two AsyncTasks, one
 * formatting the date and one the duration. Each task writes its text into the row's view on the
 * main thread when it finishes. Rows are disabled, so they take no taps.
 */
package org.welmevel;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import hirondelle.date4j.DateTime;
import org.pelrirel.period28.CalendarHelper;
import org.pelrirel.period28.R;

/**
 * 
 * List adapter for the period history
 *
 */
public class HistoryListAdapter extends ArrayAdapter<History> {

	private List<String> listOfMonths;
	private List<String> listOfDays;
	private List<String> listAmPm;
	ViewHolder viewHolder;

	Typeface textFont;
	
	public HistoryListAdapter(Context context, int resource,
			List<History> objects, List<String> listOfMonths,
			List<String> listOfDays, List<String> listAmPm ) {
		super(context, resource, objects);
		
		this.listOfMonths = listOfMonths;
		this.listOfDays = listOfDays;
		this.listAmPm = listAmPm;

		// Loaded once here and applied only when a row is first inflated; recycled rows keep the
		// typeface already set.
		textFont = Typeface.createFromAsset(context.getAssets(),
				"fonts/PT_Sans-Narrow-Web-Regular.ttf");

	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = LayoutInflater.from(getContext());
		
		if(convertView  == null) {
			
			convertView = inflater.inflate(R.layout.history_simple_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.menstruationTextView = (TextView) convertView.findViewById(R.id.menstruation_data_text);
			viewHolder.periodTextView = (TextView) convertView.findViewById(R.id.period_data_text);
			
			viewHolder.menstruationTextView.setTypeface(textFont);
			viewHolder.periodTextView.setTypeface(textFont);
			
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// New tasks start on every getView call, recycled rows included, so a row's text is
		// replaced whenever its tasks finish.
		HistoryMenstruationWorker menstruationTask = new HistoryMenstruationWorker(viewHolder.menstruationTextView);
		menstruationTask.execute(getItem(position).getDate());
		
		HistoryBleedingWorker bleedingTask = new HistoryBleedingWorker(viewHolder.periodTextView);
		// The duration is narrowed from long to int for the plural lookup.
		bleedingTask.execute((int)getItem(position).getDaysDuration());

		return convertView;
	}
	
	private class HistoryMenstruationWorker extends AsyncTask<Long, Void, String> {

		TextView textView;
		
		HistoryMenstruationWorker(TextView textView) {
			this.textView = textView;
		}
		
		@Override
		protected String doInBackground(Long... params) {

		
			DateTime tempDate = CalendarHelper.convertDateToDateTime(new Date(
					params[0]));
			
			// Uses the same pattern as the history screen: the day without padding, the full
			// localized month name from listOfMonths, and the four-digit year.
			String tempDateText = tempDate.format("D MMMM YYYY",
					listOfMonths, listOfDays, listAmPm);

			return tempDateText;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			textView.setText(result);
		}
		
	}
	
	private class HistoryBleedingWorker extends AsyncTask<Integer, Void, String> {
		
		TextView textView;
		
		HistoryBleedingWorker(TextView textView) {
			this.textView = textView;
		}
		
		@Override
		protected String doInBackground(Integer[] params) {

			// A positive count gives the plural days text; for example, 5 gives the days_text form
			// for 5. Zero or a negative count shows "-".
			String tempDurationText =  params[0] > 0 ? getContext().getResources()
					.getQuantityString(R.plurals.days_text, params[0], params[0])
					: "-";
			
			return tempDurationText;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			textView.setText(result);
		}
		
	}

	/**
	 * Cached in the row's tag, so findViewById runs only when a row is inflated.
	 */
	private class ViewHolder {
		TextView menstruationTextView;
		TextView periodTextView;
	}

}

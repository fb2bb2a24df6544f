package org.pelrirel.period28;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashSet;
import java.util.Iterator;

import org.Taldevex.DataSenderCallback;
import org.Taldevex.HttpStatusCodes;
import org.zenvatro.MainDatasource;
import org.json.JSONException;
import org.json.JSONObject;
import org.prinevik.AllDataReceiver;
import org.prinevik.LoaderDialog;
import org.utils.FileSaveAndRetrieve;
import org.utils.Utils;

/**
 * Sends the days cached for sync to the server. Optionally gets all data back from the server afterwards
 */
public class AllDataSender extends AsyncTask<Void, Void, Integer>
{

	private JSONDataParser jsonDataParser;
	private Context context;
	private HashSet<Day> listOfDays;

	private LoaderDialog loaderDialog;
	private boolean getBackFromServer;
	private DataSenderCallback senderCallback;

	public AllDataSender(Context context, LoaderDialog loaderDialog, boolean getBack)
	{
		this.loaderDialog = loaderDialog;
		this.context = context;
		jsonDataParser = new JSONDataParser(context);
		listOfDays = new HashSet<Day>();
		this.getBackFromServer = getBack;
	}

	public AllDataSender(Context context, LoaderDialog loaderDialog,
			boolean getBack, DataSenderCallback senderCallback) {
		this(context, loaderDialog, getBack);
		this.senderCallback = senderCallback;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		if (loaderDialog != null)
		{
			loaderDialog.show();
		}
	}

	@Override
	protected Integer doInBackground(Void ... params)
	{
		Log.d("sadasdasdas", "AllDataSender ");
		int code = HttpStatusCodes.OK.value(); // return 200 by default to continue with getting data from server
		JSONObject jsonObject = new JSONObject();
		Day day;
		MainDatasource mds = MainDatasource.getInstance(context);

		listOfDays = mds
				.getDaysToCacheForSyncWithServer();

		// if there are any days in the cache
		if (listOfDays != null && !listOfDays.isEmpty()) {


			// JSONObject.put replaces an existing key, so days that map to the same month-format
			// key keep only the last one iterated.
			for (Iterator<Day> iterator = listOfDays.iterator(); iterator.hasNext();) {
				day = iterator.next();

				final String dateKey = Utils.fromMillisToMonthFormat(day.getDate());

				JSONObject jo = jsonDataParser.serializeDayToURLForAllData(day);

				try {
					jsonObject.put(dateKey, jo);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			code = jsonDataParser.uploadAllDataToServer(jsonObject.toString());

			// Runs whatever code the upload returned.
			jsonDataParser.updateSettingsFromServer(context);

			// The cache is cleared and written out only on 200, so after a failed upload the days
			// stay cached for the next attempt.
			if (HttpStatusCodes.OK.equalTo(code)) {
				// clear cache and move on
				mds.setDaysToCacheForSyncWithServer(new HashSet<Day>());
				FileSaveAndRetrieve.writeToFileSyncWithServer(mds, context);
				// also, refetch all the data from DB to reflect changes on UI immediately
				mds.reloadMonthDataAndBuffersForCurrentDisplayedMonth();
			}
		}

		// With an empty cache this is 200 without any upload, so the receive step can still
		// follow.
		return code;
	}

	@Override
	protected void onPostExecute(Integer resultCode)
	{
		super.onPostExecute(resultCode);
		if (loaderDialog != null)
		{
			loaderDialog.dismiss();
		}
		if (context != null)
		{
			// if sending all data was successful
			if (getBackFromServer && HttpStatusCodes.OK.equalTo(resultCode)) {
				// Asynchronously get back all data from server
				new AllDataReceiver(context, loaderDialog != null, senderCallback).execute();
				return;
			}
			else if (senderCallback != null) {
					senderCallback.onDataSent(resultCode);
			}
		}

	}
}

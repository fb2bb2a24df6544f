/*
 * Builds the settings screen where the user picks average cycle length, average bleeding length
 * and app language, each through a NumberPicker inside an AlertDialog that opens when its text row
 * is tapped. updateUI builds all three rows, pickers and dialogs, and runs again from
 * onFinishCallback once UpdateSettingsTask has pulled server settings, so the rows show fresh
 * values. For the two length pickers the lowest value is an extra auto slot meaning not
 * user-defined, labelled with the statistical average. Confirming a length writes it to the shared
 * Settings instance, reloads month data, refreshes notifications and starts an upload. A language
 * change swaps the locale and replaces this fragment with a new one.
 */
package org.belsalin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.PluralsRes;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import org.zenvatro.MainDatasource;
import org.zenvatro.Settings;
import org.pelrirel.period28.Consts;
import org.pelrirel.period28.R;
import org.pelrirel.period28.SettingsTabFragment;
import org.pelrirel.period28.TabsFragment;
import org.utils.NotificationsUtil;

@SuppressWarnings("deprecation")
public class SettingsFragment extends Fragment implements OnClickListener, UpdateSettingsTask.OnFinishCallback{

	/**
	 * Cycle length bounds; the picker itself starts one below MIN_PERIOD_VALUE, at 19, to hold the
	 * auto slot, giving 22 values up to 40.
	 */
	private static final int MIN_PERIOD_VALUE = 20;
	private static final int MAX_PERIOD_VALUE = 40;
	/**
	 * Bleeding length bounds; as with the period, the picker starts one lower, at 2, for the auto
	 * slot, giving 9 values up to 10.
	 */
	private static final int MIN_DURATION_VALUE = 3;
	private static final int MAX_DURATION_VALUE = 10;
	/**
	 * Language picker range 0 to 6 indexes both languages_array and languages_array_codes, so each
	 * array needs at least seven entries, for setDisplayedValues and for the code lookup.
	 */
	private static final int MIN_LANGUAGE_PICKER_VALUE = 0;
	private static final int MAX_LANGUAGE_PICKER_VALUE = 6;
	/**
	 * Each dialog hosts its matching picker and is replaced by a new one every time updateUI runs.
	 */
	private AlertDialog periodAlertDialog; 
	private AlertDialog durationAlertDialog;
	private AlertDialog languagesAlertDialog;
	private Settings settingsInstance;
	@SuppressWarnings("unused") //var periodEditText is used when the user changes the value.
	private TextView periodEditText, durationEditText, languageEditText;
	/**
	 * Display names and locale codes paired by index, so one picker value selects both.
	 */
	private String[] languagesArray;
	private String[] languagesArrayCodes;

	private NumberPicker periodNumberPicker, durationNumberPicker, languageNumberPicker;
	private MainDatasource mainDatasource;
		
	public SettingsFragment() { 

	}
	
	/**
	 * Fills the rows from local settings first, then, only for a logged-in user, starts a server
	 * refresh whose callback runs updateUI again on the finished view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.settings_tab_settings, container, false);
		mainDatasource = MainDatasource.getInstance(getActivity());
		
		//Instance of Settings
		settingsInstance = Settings.getInstance(getActivity());

		//Back layout
		RelativeLayout relativeLayout = (RelativeLayout)rootView.findViewById(R.id.settings_header_layout);
		// Tapping the header asks the parent to show its list fragment, so this fragment only
		// works inside a SettingsTabFragment.
		relativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((SettingsTabFragment)getParentFragment()).loadListViewFragment();
			}
		});	
		
		Typeface boldCustomFont = Typeface.createFromAsset(getActivity().getAssets(),
				                     "fonts/PT_Sans-Narrow-Web-Bold.ttf");	
		
		Typeface regularCustomFont = Typeface.createFromAsset(getActivity().getAssets(),
                				    "fonts/PT_Sans-Narrow-Web-Regular.ttf");
		
		setTextViewTypeface(rootView,boldCustomFont,R.id.notification_text, R.id.average_duration_tv,
							R.id.do_not_show_tv, R.id.language_tv);
		
		setTextViewTypeface(rootView,regularCustomFont, R.id.duration_text_view, R.id.period_text_view);
		
		updateUI(rootView);

        // The same preference key and logged-in check also gate uploads in UploadSettingsToServer.
        int isLogged = getActivity().getSharedPreferences("user_profile_data", Context.MODE_PRIVATE).getInt("is_logged", Consts.NOT_LOGGED_VALUE);

        if (isLogged == Consts.LOGGED_USER) {
            new UpdateSettingsTask(getActivity().getApplicationContext(), this)
                    .execute();
        }

		return rootView;
	}

    /**
     * Also called with getView() from the task callback, which can be null if the view is gone by
     * then, hence the check; otherwise each call recreates all three pickers and dialogs.
     */
    private void updateUI(View rootView) {
        if (rootView != null) {
            //Period number picker and average cycle length
            definePeriodNumberPickerAndAlertDialog(rootView);

            //Duration number picker and average bleeding length
            defineDurationNumberPickerAndAlertDialog(rootView);

            //Language picker and currently selected language
            defineLanguageNumberPickerAndAlertDialog(rootView);
        }
    }
	
	/**
	 * Applies one typeface to each listed id; ids not found under v are skipped instead of
	 * failing.
	 */
	private void setTextViewTypeface(View v, Typeface customFont, int ... textViewIds){
		if(v != null){
			for (int textViewId : textViewIds) {
				TextView textView = (TextView)v.findViewById(textViewId);
				if(textView != null){
					textView.setTypeface(customFont);
				}
			}
		}
	}
		
	/**
	 * Opens the dialog for the tapped row. A length that is not user-defined opens its picker on
	 * the min value, the auto slot; otherwise on the stored length, so a stored cycle of 30
	 * selects the 30-day entry.
	 */
	@SuppressWarnings("unused")
	@Override
	public void onClick(View v) {
		int periodNumberPickerValue;
		int durationNumberPickerValue;
		switch (v.getId()) {
		case R.id.period_edit_text:
			periodNumberPickerValue = settingsInstance.isUserDefinedCycle() ? settingsInstance.getAverageCycleLength() : periodNumberPicker.getMinValue();
			showDialog(periodAlertDialog,periodNumberPicker,periodNumberPickerValue);
			break;
		case R.id.duration_edit_text:
			durationNumberPickerValue = settingsInstance.isUserDefinedBleeding() ? settingsInstance.getAverageBleedingLength() : durationNumberPicker.getMinValue();
			showDialog(durationAlertDialog,durationNumberPicker,durationNumberPickerValue);
			break;
		case R.id.language_edit_text:
			// The stored language index is used directly as the picker value, so it must lie in 0
			// to 6.
			showDialog(languagesAlertDialog,languageNumberPicker,settingsInstance.getLanguageValueFromPrefs());
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * show() must come first because the dialog's buttons are only created when it is shown, and
	 * getButton returns null before that. The value is set afterwards so each opening starts on
	 * the current setting, not on where the wheel was last left.
	 */
	private void showDialog (AlertDialog alertDialog, NumberPicker numberPickerView,int numberPickerValue){
		alertDialog.show();		
		Button b1 = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		Button b2 = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        b1.setTextColor(getResources().getColor(R.color.application_blue));
        b2.setTextColor(getResources().getColor(R.color.application_blue));
		numberPickerView.setValue(numberPickerValue);
	}
	
	/**
	 * Wires the cycle row: its text, a picker covering 19 to 40 whose 19 is shown as auto with the
	 * statistical average, and the dialog around that picker.
	 */
	private void definePeriodNumberPickerAndAlertDialog(View rootView){
		periodEditText = (TextView) rootView.findViewById(R.id.period_edit_text);
		periodEditText.setOnClickListener(this);

        int periodDurationValueFromPrefs = settingsInstance
                .getAverageCycleLength();

        int statAverageCycleLength = settingsInstance.getStatAverageCycleLength();
		String text = representPickedValueInString(periodDurationValueFromPrefs, statAverageCycleLength, settingsInstance.getIsUserDefinedCycle(), R.plurals.days_text);
		periodEditText.setText(text);
		
		String[] displayedValues = setupDisplayValues(statAverageCycleLength,
				MAX_PERIOD_VALUE, MIN_PERIOD_VALUE-1, R.plurals.days_text);

		periodNumberPicker = initNumberPicker(displayedValues, MIN_PERIOD_VALUE-1, MAX_PERIOD_VALUE);
		
	    initPeriodAlertDialog(periodNumberPicker,MIN_PERIOD_VALUE-1);
	}

	/**
	 * minValue marks the auto slot; the OK handler compares against it to choose between auto and
	 * a user-defined length.
	 */
	private void initPeriodAlertDialog(final NumberPicker numberPickerView,
			final int minValue) {
		
		final Context context = getActivity();
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
		        context,AlertDialog.THEME_HOLO_LIGHT);
		alertDialogBuilder.setTitle(getString(R.string.settings_tab_settings_period_text_clear));
		alertDialogBuilder.setView(numberPickerView);

		alertDialogBuilder
			.setPositiveButton(R.string.alert_dialog_ok_text,
				new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,int 
			    id) {
			    	
			    	int value = numberPickerView.getValue();
			    	
			    	// Choosing auto only clears the flag and leaves the last stored length in
			    	// place; picking a number later overwrites it.
			    	if(value == minValue){
			    		settingsInstance.setIsUserDefinedCycle(false);
			    	} else {
			    		//Set it up in settings.
			    		settingsInstance.setUserSetAverageCycleLength(value);
			    		
			    		//Set it as user defined
			    		settingsInstance.setIsUserDefinedCycle(true);
				    }
			    	
			    	// When value is the auto slot the flag is now false, so the text shows the
			    	// statistical average rather than 19.
			    	String text = representPickedValueInString(
                            value, settingsInstance.getStatAverageCycleLength(), settingsInstance
                            .getIsUserDefinedCycle(),R.plurals.days_text);

			    	periodEditText.setText(text);
			    			    	
			    	//Reload data for the displayed month
			    	mainDatasource.reloadMonthDataAndBuffersForCurrentDisplayedMonth();
			    	
			    	NotificationsUtil.refreshNotifications(context);

                    //Upload settings to server
                    new UploadSettingsToServer(context).execute();
			    }
			})
			
			.setNegativeButton(R.string.alert_dialog_cancel_text,
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}
			});
	
			periodAlertDialog = alertDialogBuilder.create();
	}

	/**
	 * Uses value or statValue depending on isUserDefined and renders it with the plural resource;
	 * the auto case is then wrapped in the settings_tab_auto format. E.g. not user-defined with
	 * stat 28 gives the auto text around the 28-day plural, while user-defined 30 gives the plain
	 * 30-day plural.
	 */
	private String representPickedValueInString(int value, int statValue,
                                                boolean isUserDefined, @PluralsRes int plurals) {
		int daysValue = isUserDefined ? value : statValue;
		
		String formated = getString(R.string.settings_tab_auto);
		String days = getResources().getQuantityString(plurals, daysValue, daysValue);
		if(!isUserDefined){
			days = String.format(formated, days);
		}
		
		return days;
	}

	/**
	 * Same wiring as the cycle row, for bleeding length, with a picker covering 2 to 10.
	 */
	private void defineDurationNumberPickerAndAlertDialog(View rootView) {
		 durationEditText = (TextView) rootView.findViewById(R.id.duration_edit_text);
		 durationEditText.setOnClickListener(this);
		 
		 int bleedingDurationValueFromPrefs = settingsInstance
		  .getAverageBleedingLength();
            int statAverageBleedingLength = settingsInstance.getStatAverageBleedingLength();

		 String text = representPickedValueInString(bleedingDurationValueFromPrefs, statAverageBleedingLength, settingsInstance.getIsUserDefinedBleeding(), R.plurals.days_text);
		 durationEditText.setText(text);
		 
		 String[] displayedValues = setupDisplayValues(statAverageBleedingLength, MAX_DURATION_VALUE,
		                                           	   MIN_DURATION_VALUE-1, R.plurals.days_text);
		 
		 durationNumberPicker = initNumberPicker(displayedValues,MIN_DURATION_VALUE-1, MAX_DURATION_VALUE);
		
         initDurationAlertDialog(durationNumberPicker,MIN_DURATION_VALUE-1);
	}

	/**
	 * Makes one label per picker value from min to max: index 0 is the auto label built from
	 * autoValue, index i is the plural for min + i. For the period, min 19 and max 40 give 22
	 * labels, auto then 20 through 40 days; NumberPicker shows displayedValues[value - min], so
	 * value 19 maps to auto and 20 to index 1.
	 */
	private String[] setupDisplayValues(int autoValue, int max, int min, @PluralsRes int plurals) {
		int size = max-min+1;
		String[] displayedValues = new String[size];
		
		String format = getString(R.string.settings_tab_auto);
		String auto = String.format(format, getResources()
                        .getQuantityString(plurals, autoValue, autoValue));
		
		displayedValues[0] = auto;
		
		for (int i = 1; i < size; i++) {
			displayedValues[i] = getResources().getQuantityString(plurals, min + i, min + i);
		}
		
		return displayedValues;
	}
	
	/**
	 * The range is set before setDisplayedValues, which needs at least maxValue - minValue + 1
	 * labels.
	 */
	private NumberPicker initNumberPicker(String[] displayedValues, int minValue, int maxValue) {
		LayoutInflater inflater = (LayoutInflater) getActivity()
                				 .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent because the dialog's setView attaches it.
        NumberPicker reference = (NumberPicker)inflater.inflate(R.layout.number_picker_dialog, null);

        reference.setMinValue(minValue);
        reference.setMaxValue(maxValue);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values are chosen by scrolling instead of being typed.
        reference.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        reference.setDisplayedValues(displayedValues);

        // Without wrapping, scrolling past the highest value does not jump back to the auto slot.
        reference.setWrapSelectorWheel(false);
        
        return reference;
	}
	
	private void initDurationAlertDialog(final NumberPicker numberPickerView,
			final int minValue) {
		final Context context = getActivity();
				
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
		        context, AlertDialog.THEME_HOLO_LIGHT);
		alertDialogBuilder.setTitle(getResources().getString(
	                                R.string.settings_tab_settings_bleeding_clear));
		alertDialogBuilder.setView(numberPickerView);
		
			
		alertDialogBuilder
			.setPositiveButton(R.string.alert_dialog_ok_text,
				new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,int id) {
			    	
			    	int value = numberPickerView.getValue();
			    	
			    	// Same auto-slot rule as the cycle dialog: the lowest value clears the
			    	// user-defined flag and keeps the stored length.
			    	if(value == minValue){
			    		settingsInstance.setIsUserDefinedBleeding(false);
			    	} else {
			    		//Set it up in settings.
				    	settingsInstance.setUserSetAverageBleedingLength(value);
				    		
				    	settingsInstance.setIsUserDefinedBleeding(true);
				    }
			
			    	// The flag was just set above, so the text shows either the picked length or
			    	// the auto label with the statistical average.
			    	String text = representPickedValueInString(value,
                            settingsInstance.getStatAverageBleedingLength(),
                            settingsInstance.isUserDefinedBleeding(), R.plurals.days_text);

                    durationEditText.setText(text);
			    	mainDatasource.reloadMonthDataAndBuffersForCurrentDisplayedMonth();
			    	
			    	NotificationsUtil.refreshNotifications(context);	

                    //Upload settings to server
                    new UploadSettingsToServer(context).execute();
			        }
			    })
			.setNegativeButton(R.string.alert_dialog_cancel_text,
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
				}
			});
			
			//Create alert dialog
		    durationAlertDialog = alertDialogBuilder.create();
	}
	
	/**
	 * Wires the language row; there is no auto slot, and the picker value is a direct index into
	 * both language arrays.
	 */
	private void defineLanguageNumberPickerAndAlertDialog(View rootView){
		languageEditText = (TextView)rootView.findViewById(R.id.language_edit_text);
		languageEditText.setOnClickListener(this);
		
		languagesArray = getResources().getStringArray(R.array.languages_array);
		
		languagesArrayCodes = getResources().getStringArray(R.array.languages_array_codes);
		
		int languageValueFromPrefs = settingsInstance.getLanguageValueFromPrefs();
		
		String text = representLanguageValueInString(languageValueFromPrefs);
		languageEditText.setText(text);

		languageNumberPicker = initNumberPicker(languagesArray, MIN_LANGUAGE_PICKER_VALUE, 
												MAX_LANGUAGE_PICKER_VALUE);
		
	    initLanguagePicker(languageNumberPicker);
		
	}

	private void initLanguagePicker(final NumberPicker numberPickerView) {
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
		        getActivity(), AlertDialog.THEME_HOLO_LIGHT);
		
		alertDialogBuilder.setTitle(getResources().getString(
		                            R.string.settings_tab_settings_language_alert_dialog));
		alertDialogBuilder.setView(numberPickerView);
			
		alertDialogBuilder
			.setPositiveButton(R.string.alert_dialog_ok_text,
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
			    	// The picked index is stored, and its code from the parallel codes array is
			    	// stored as well.
			    	int value = numberPickerView.getValue();
			    	
			    	//Set the language value in prefs
			    	settingsInstance.setLanguageValueFromPrefs(value);
			    	
			    	String languagesArrayCode = languagesArrayCodes[value];
			    	settingsInstance.setLanguageValueCode(languagesArrayCode);
			    	
			    	String text = representLanguageValueInString(value);
			    	
			    	//set text
			    	languageEditText.setText(text);
    
			    	// Applies the new locale right away, which also replaces this fragment, then
			    	// confirms with a toast.
			    	setLocale(languagesArrayCodes[value]);
			    	
			    	Toast.makeText(getActivity(), R.string.language_changed, Toast.LENGTH_SHORT).show();
			        }
				}).setNegativeButton(R.string.alert_dialog_cancel_text,
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
				}
			});
			
			//Create alert dialog
			languagesAlertDialog = alertDialogBuilder.create();
		
	}

	/**
	 * value must be a valid index into languagesArray.
	 */
	private String representLanguageValueInString(int value) {
		return languagesArray[value];
	}
	
	/**
	 * Sets the locale on the resources' configuration and passes it to the activity, then swaps in
	 * a new SettingsFragment so its texts load in the new language. The tab titles at positions 0
	 * and 1 sit in the grandparent TabsFragment's tab widget, outside this fragment, so they are
	 * re-read and set by hand; the casts require that parent and grandparent.
	 */
	private void setLocale(String lang) {  
	   	Locale myLocale = new Locale(lang);  
        Resources res = getResources();  
        DisplayMetrics dm = res.getDisplayMetrics();  
        Configuration conf = res.getConfiguration();  
        conf.locale = myLocale;  
        res.updateConfiguration(conf, dm);  
        getActivity().onConfigurationChanged(conf);
        
        //Reload the settings layout
        ((SettingsTabFragment)getParentFragment()).switchToFragment(new SettingsFragment());
        
        TabWidget  tabWidget = ((TabsFragment) getParentFragment().getParentFragment()).getmTabHost().getTabWidget();
        
        TextView calendarText = (TextView)tabWidget.getChildTabViewAt(0);
        calendarText.setText(getActivity().getResources().getString(R.string.calendar_tab));
        
        TextView historyText = (TextView)tabWidget.getChildTabViewAt(1);        
        historyText.setText(getActivity().getResources().getString(R.string.history_tab));
    }
		
	//Update settings callback.
	@Override
	public void onFinishCallback() {
		// Rebuilds rows, pickers and dialogs so they show the settings just pulled from the
		// server.
		updateUI(getView());
	}

}

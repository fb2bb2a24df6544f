/*
 * Shows the "others" toggles and a weight field for a day, without a collapsible header. initViews
 * reads Settings once to decide which toggles exist and whether the weight field is hidden, then
 * fills the grid adapter. Toggles are tied to Day fields by comparing their textOn with string
 * resources. The weight is parsed from the field text and accepted only from 30 to 150; otherwise
 * lastValidWeight is used. Both the Done action and toggle clicks call the change listener, so it
 * must be set before input arrives.
 */
package org.braleno;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Locale;

import org.zenvatro.Settings;
import org.pelrirel.period28.Consts;
import org.pelrirel.period28.Day;
import org.pelrirel.period28.R;

public class OthersCustomView extends EventsForADay implements
		View.OnClickListener {

	/**
	 * Holds only toggles whose Settings value is not 1, in the order sex, test, pill, pap smear.
	 */
	private ArrayList<ToggleButton> listOfToggles;

	private EditText weightEditText;

	/**
	 * Used with Locale.ENGLISH when writing, so the decimal separator is always a point, which
	 * Float.valueOf reads back in getWeightValue.
	 */
	public final static String WEIGHT_PRECISION_FORMAT = "%.1f";
	/**
	 * Last weight that passed validation or came from a Day; it starts at 0, which displays as an
	 * empty field.
	 */
	private float lastValidWeight = 0.0f;

	private final static float BOTTOM_WEIGHT_BORDER = 30;
	private final static float TOP_WEIGHT_BORDER = 150;
	
	private LayoutInflater mInflater;

	public OthersCustomView(Context context) {
		super(context);
		initViews();
	}

	public OthersCustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public OthersCustomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initListOfToggles(Context context, Settings settingsInstance) {
		this.listOfToggles = new ArrayList<ToggleButton>();

		// A Settings value of 1 leaves this toggle out entirely; any other value shows it.
		if (settingsInstance.getSexualContacts() != 1) {
			ToggleButton sexToggle = (ToggleButton) this.mInflater.inflate(R.layout.toggle_button,
					null);
			sexToggle.setBackgroundResource(R.drawable.others_sex_selector);
			sexToggle.setTextOn(context.getString(R.string.others_sex_text));
			sexToggle.setTextOff(context.getString(R.string.others_sex_text));
			this.listOfToggles.add(sexToggle);
		}

		if (settingsInstance.getPregnancyTest() != 1) {
			ToggleButton testToggle = (ToggleButton) this.mInflater.inflate(R.layout.toggle_button,
					null);
			testToggle.setBackgroundResource(R.drawable.others_test_selector);
			testToggle.setTextOn(context.getString(R.string.others_test_text));
			testToggle.setTextOff(context.getString(R.string.others_test_text));
			this.listOfToggles.add(testToggle);
		}

		if (settingsInstance.getPill() != 1) {
			ToggleButton pillToggle = (ToggleButton) this.mInflater.inflate(R.layout.toggle_button,
					null);
			pillToggle.setBackgroundResource(R.drawable.others_pill_selector);
			pillToggle.setTextOn(context.getString(R.string.others_pill_text));
			pillToggle.setTextOff(context.getString(R.string.others_pill_text));
			this.listOfToggles.add(pillToggle);
		}

		if (settingsInstance.getCytologicalSmear() != 1) {
			ToggleButton pap_smearToggle = (ToggleButton) this.mInflater.inflate(R.layout.toggle_button,
					null);
			pap_smearToggle
					.setBackgroundResource(R.drawable.others_pap_selector);
			pap_smearToggle
					.setTextOn(context.getString(R.string.others_pap_text));
			pap_smearToggle.setTextOff(context
					.getString(R.string.others_pap_text));
			this.listOfToggles.add(pap_smearToggle);
		}

		Typeface font = Typeface.createFromAsset(context.getAssets(),
				"fonts/PT_Sans-Narrow-Web-Regular.ttf");

		// Every toggle ends unchecked, shares this view's onClick and gets the same font and
		// padding.
		for (ToggleButton toggle : this.listOfToggles) {
			toggle.setChecked(true);
			toggle.setChecked(false);
			toggle.setOnClickListener(this);
			toggle.setTypeface(font);
			toggle.setPadding(25, 20, 0, 0);
		}

	}

	@Override
	public void onClick(View v) {
		this.madeChangeListener.updateDB(Consts.SECTION_OTHERS);
	}

	/**
	 * Configure UI of the element with the information from the database
	 */
	public void updateButtonsLayoutFromDay(Day day) {
		// Each toggle is first unchecked, then checked only if its textOn equals one of the four
		// strings and that Day field is 1. A toggle whose text matches none stays unchecked.
		for (ToggleButton toggle : this.listOfToggles) {
			toggle.setChecked(false);
			if (toggle.getTextOn().equals(
					getResources().getString(R.string.others_sex_text))
					&& day.getSex() == 1) {
				toggle.setChecked(true);
			}
			if (toggle.getTextOn().equals(
					getResources().getString(R.string.others_test_text))
					&& day.getPregnancy_test() == 1) {
				toggle.setChecked(true);
			}
			if (toggle.getTextOn().equals(
					getResources().getString(R.string.others_pill_text))
					&& day.getPill() == 1) {
				toggle.setChecked(true);
			}
			if (toggle.getTextOn().equals(
					getResources().getString(R.string.others_pap_text))
					&& day.getPap_smear() == 1) {
				toggle.setChecked(true);
			}

			toggle.requestLayout();
			toggle.forceLayout();
		}

		// Loading a day also resets the fallback weight, so later invalid input falls back to this
		// day's value, not the previous day's.
		lastValidWeight = day.getWeight();
		setWeightText(lastValidWeight, this.weightEditText);
	}

	private void setWeightText(float weightValue, TextView view) {
		// Zero means no weight recorded and shows an empty field. Otherwise, for 62.5 the text is
		// "62.5", a space, then the R.string.kg text.
		if (weightValue == 0) {
			view.setText("");
		} else {
			String kgString = getResources().getString(R.string.kg);
			view.setText(String.format(Locale.ENGLISH, WEIGHT_PRECISION_FORMAT, weightValue) + " " + kgString);
		}
	}

	@Override
	public void resetDay() {
		// Only unchecks toggles; the weight text and lastValidWeight are left as they are.
		for (ToggleButton button : this.listOfToggles) {
			button.setChecked(false);
		}
	}

	/**
	 * Update day obtained from the database with the UI that currently is in
	 * use, gathered from the toggle-buttons
	 */
	public Day updateDayFromButtonsInfo(Day day) {
		for (ToggleButton toggle : this.listOfToggles) {
			int checked = 0;
			if(toggle.isChecked()){
				checked = 1;
			}
			
			// Only fields of toggles present in the list are written; a Day field whose toggle is
			// hidden by Settings keeps its value.
			if (toggle.getTextOn().equals(
							getResources().getString(R.string.others_sex_text))) {
				day.setSex(checked);
			}
			if (toggle.getTextOn().equals(
							getResources().getString(R.string.others_test_text))) {
				day.setPregnancy_test(checked);
			}
			if (toggle.getTextOn().equals(
							getResources().getString(R.string.others_pill_text))) {
				day.setPill(checked);
			}
			if (toggle.getTextOn().equals(
							getResources().getString(R.string.others_pap_text))) {
				day.setPap_smear(checked);
			}
		}
		// As on Done, an out-of-range value, including 0 from an empty or unparsable field, keeps
		// the last accepted weight.
		float weightValue = getWeightValue(this.weightEditText.getText().toString());
		if (validateWeight(weightValue)) {
			lastValidWeight = weightValue;
		}
		day.setWeight(lastValidWeight);

		return day;
	}

	private float getWeightValue(String weightEditTextValue) {
		String kgString = getResources().getString(R.string.kg);
		// Strips the R.string.kg text that setWeightText appends, then trims, so displayed text
		// parses back to the bare number, for example 62.5.
		String weightValueString = weightEditTextValue.replace(kgString, "").trim();
		float weight = 0.0f;
		try {
			// Float.valueOf throws on an empty or non-numeric string; a comma decimal such as
			// "62,5" also fails and yields 0. "NaN" parses to NaN, which validateWeight rejects.
			weight = Float.valueOf(weightValueString);
		} catch (NumberFormatException e) {
			// unparsable input counts as no weight
		}
		return weight;
	}
	
	private void initViews() {
		Context context = getContext();

		this.mInflater = LayoutInflater.from(context);
		// Inflated before any findViewById; mInflater must also be assigned before
		// initListOfToggles uses it.
		this.mInflater.inflate(R.layout.day_others, this, true);

		// get settings instance to verify what buttons should show or not
		Settings settingsInstance = Settings.getInstance(context);

		// fill the list of toggle buttons according to each instance of it's
		// state in the DB
		initListOfToggles(context, settingsInstance);
		
		CustomGridView gridView = (CustomGridView) findViewById(R.id.othersGridView);
		gridView.setAdapter(new OthersGridAdapter(this.listOfToggles));
		
		this.weightEditText = (EditText) findViewById(R.id.kilogramsEditText);
		this.weightEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Focus is cleared for every editor action, before the action type is
						// checked.
						v.clearFocus();
						if (actionId == EditorInfo.IME_ACTION_DONE) {

							InputMethodManager imm = (InputMethodManager) v
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

							float weightValue = getWeightValue(v.getText().toString());
							// Valid input is rewritten in the standard format and saved. Invalid
							// input shows a toast and restores the last valid weight text without
							// a database update.
							if(validateWeight(weightValue)){
								setWeightText(weightValue, v);
								OthersCustomView.this.madeChangeListener.updateDB(Consts.SECTION_OTHERS);
							} else {
								Toast.makeText(getContext(), R.string.weight_validation_message, Toast.LENGTH_SHORT).show();
								setWeightText(lastValidWeight, v);
							} 
							return true;
						} else {
							// Returning false leaves other actions to the default editor handling.
							return false;
						}
					}
				});

		// A weight setting of 1 hides the field; updateDayFromButtonsInfo then keeps the day's
		// weight.
		if (settingsInstance.getWeight() == 1) {
			this.weightEditText.setVisibility(View.GONE);
		}
	}
	
	private boolean validateWeight(float weight) {
		// Inclusive on both ends: 30 and 150 pass, 29.9 and 150.1 fail, and NaN fails both
		// comparisons.
		return TOP_WEIGHT_BORDER >= weight && weight >= BOTTOM_WEIGHT_BORDER;
	}
	
}

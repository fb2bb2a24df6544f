/*
 * Shows the symptoms part of a day-editing screen as a collapsible grid of nine check-box buttons,
 * labelled from the symptoms string array. Each button's index links three orders that must agree:
 * the labels in the array, the getters in getSymptomsData and the setters in the switch of
 * updateDayFromButtonsInfo. updateButtonsLayoutFromDay fills the buttons from a Day,
 * updateDayFromButtonsInfo writes them back, and resetDay unchecks all nine. Any check-box click
 * reports Consts.SECTION_SYMPTOMS to the inherited change listener, and tapping the header toggles
 * the grid and saves its shown state under a preference key.
 */
package org.braleno;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.pelrirel.period28.Consts;
import org.pelrirel.period28.Day;
import org.pelrirel.period28.Fx;
import org.pelrirel.period28.R;

public class SymptomsCustomView extends CollapsableCategoryView implements View.OnClickListener  {

	private static final String DAY_EVENT_CATEGORY_SYMPTOMS_SHOWN_PREFS = "day_event_category_symptoms_shown";
	/**
	 * Holds nine buttons once initViews has run; the other methods index 0 to 8 directly.
	 */
	private ArrayList<CheckBoxCustomButton> listOfButtons;
	private CustomGridView checkBoxesGridView;
	private ViewSwitcher viewSwitcher;
	private TextView eventLabelTextView;

	@Override
	public void updateButtonsLayoutFromDay(Day day) {
		// Index i of this list matches button i; for example, index 4 is headache.
		ArrayList<Integer> dayData = getSymptomsData(day);
		for (int i = 0; i < 9; i++) {
			listOfButtons.get(i).setChecked(dayData.get(i) == 1);
		}

		// Asks the view to recompute its drawable state after the checks change.
		refreshDrawableState();
	}
	
	@Override
	public Day updateDayFromButtonsInfo(Day day) {
		// After the loop each field holds its own button's state, because iteration k is the last
		// to write field k. Chest pain, for example, is written nine times, last at i=8.
		for (int i = 0; i < 9; i++) {
			CheckBoxCustomButton checkBoxCustomButton = listOfButtons.get(i);
			int selectedOption = checkBoxCustomButton.isChecked() ? 1 : 0;
			// cases fall through; later iterations overwrite the following fields
			switch (i) {
			case 0:
				day.setAcne(selectedOption);
			case 1:
				day.setInsomnia(selectedOption);
			case 2:
				day.setAppetite(selectedOption);
			case 3:
				day.setWeakness(selectedOption);
			case 4:
				day.setHeadache(selectedOption);
			case 5:
				day.setIrritability(selectedOption);
			case 6:
				day.setAbdominal_pain(selectedOption);
			case 7:
				day.setSwelling(selectedOption);
			case 8:
				day.setChest_pain(selectedOption);
			}
		}
		return day;
	}

	@Override
	public void resetDay() {
		// Clears only the buttons; the Day keeps its values until updateDayFromButtonsInfo writes
		// them.
		for (int i = 0; i < 9; i++) {
			listOfButtons.get(i).setChecked(false);
		}
	}


	public SymptomsCustomView(Context context) {
		super(context);
		initViews(context);
	}

	public SymptomsCustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public SymptomsCustomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	@Override
	public void onClick(View v) {
		madeChangeListener.updateDB(Consts.SECTION_SYMPTOMS);
	}


	private void initViews(Context context) {

		LayoutInflater mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.day_symptoms, this, true);

		listOfButtons = new ArrayList<CheckBoxCustomButton>();
		// The array needs at least nine entries, or the loop below fails with an index error.
		List<String> textViewContent = Arrays.asList(getResources().getStringArray(R.array.symptoms_array));

		Typeface buttonsFont = Typeface.createFromAsset(context.getAssets(), "fonts/PT_Sans-Narrow-Web-Regular.ttf");
		Typeface headersFont = Typeface.createFromAsset(context.getAssets(), "fonts/PT_Sans-Narrow-Web-Bold.ttf");
		
		for (int i = 0; i < 9; i++) {
			CheckBoxCustomButton checkBoxCustomButton = new CheckBoxCustomButton(getContext(), textViewContent.get(i));
			// Routes the check-box clicks to onClick below, which reports the symptoms section.
			checkBoxCustomButton.setCheckBoxOnClickListener(this);
			checkBoxCustomButton.setTypeface(buttonsFont);
			listOfButtons.add(checkBoxCustomButton);
		}

		checkBoxesGridView = (CustomGridView) findViewById(R.id.symptomsGridView);
		checkBoxesGridView.setAdapter(new CheckBoxesAdapter(listOfButtons));

		RelativeLayout layoutCollapse = (RelativeLayout) findViewById(R.id.collapseLayout);
		layoutCollapse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				collapseAnim();
			}
		});

		viewSwitcher = (ViewSwitcher) layoutCollapse.findViewById(R.id.viewSwitcherArrows);

		viewSwitcher.setInAnimation(context, R.anim.fade_in);
		viewSwitcher.setOutAnimation(context, R.anim.fade_out);

		eventLabelTextView = (TextView) findViewById(R.id.symptomText);
		eventLabelTextView.setTextColor(getContext().getResources().getColor(R.color.light_blue));
		eventLabelTextView.setTypeface(headersFont);
		// Restores the saved expanded state once the label and the grid both exist.
		loadStateFromPreferences(DAY_EVENT_CATEGORY_SYMPTOMS_SHOWN_PREFS, eventLabelTextView,
				checkBoxesGridView);
	}
	
	private void collapseAnim() {
		// Read before the animation; the saved value is the state after this tap.
		boolean isGridShown = checkBoxesGridView.isShown();
		saveStateToPreferences(DAY_EVENT_CATEGORY_SYMPTOMS_SHOWN_PREFS, !isGridShown);
		if (isGridShown) {
			Fx.slide_up(getContext(), checkBoxesGridView);
			Fx.rotate_look_to_down(getContext(), viewSwitcher);
		} else {
			Fx.slide_down(getContext(), checkBoxesGridView);
			Fx.rotate_look_to_up(getContext(), viewSwitcher);
			// This rectangle starts at the view's bottom and ends at 1.5 times that value, so a
			// bottom of 600 px gives 600 to 900.
			Rect r = new Rect(getLeft(), getBottom(), getRight(), Math.round(getBottom() * 1.5f));
			scrollByListener.scrollTheScrollViewBy(r);
		}
		// Same as !isGridShown: it passes the new expanded state.
		updateCategoryView(isGridShown ? false : true, eventLabelTextView, checkBoxesGridView);
	}
	
	/**
	 * The order must match the switch in updateDayFromButtonsInfo and the label array; a stored
	 * value of 1 shows as checked.
	 */
	private ArrayList<Integer> getSymptomsData(Day day) {
		ArrayList<Integer> symptomsData = new ArrayList<Integer>();

		symptomsData.add(day.getAcne());
		symptomsData.add(day.getInsomnia());
		symptomsData.add(day.getAppetite());
		symptomsData.add(day.getWeakness());
		symptomsData.add(day.getHeadache());
		symptomsData.add(day.getIrritability());
		symptomsData.add(day.getAbdominal_pain());
		symptomsData.add(day.getSwelling());
		symptomsData.add(day.getChest_pain());

		return symptomsData;
	}
}

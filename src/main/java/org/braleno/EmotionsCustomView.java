/*
 * Builds a collapsible block of emotion toggle buttons and maps their checked states to and from a
 * Day. Each constructor runs initViews, which inflates the layout, builds the toggles from the
 * "buttonsToShow" preferences, hands them to the grid adapter and restores the saved expanded
 * state. updateButtonsLayoutFromDay and updateDayFromButtonsInfo translate between toggles and Day
 * fields through each toggle's Integer tag. A toggle click or a header click calls the listeners
 * held by the base class, so those listeners must be set before the user interacts.
 */
package org.braleno;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewSwitcher;

import java.util.ArrayList;

import org.pelrirel.period28.Consts;
import org.pelrirel.period28.Day;
import org.pelrirel.period28.Fx;
import org.pelrirel.period28.R;

/**
 * Collapsible category of emotion toggles. A toggle's position in listOfToggles is what ties it to
 * a Day field, in the order happy, nervous, tired, depressed, bored, calm.
 */
public class EmotionsCustomView extends CollapsableCategoryView implements View.OnClickListener {

	/**
	 * Grid that hosts the toggles; collapseAnim reads its visibility as the category's expanded or
	 * collapsed state.
	 */
	private CustomGridView gridView;
	/**
	 * Header arrow switcher, faded in and out and rotated by Fx when the category opens or closes.
	 */
	private ViewSwitcher viewSwitcher;
	/**
	 * Holds only the toggles whose preference allows them, in tag order 0 to 5. The adapter and
	 * both Day mapping methods share this one list.
	 */
	private ArrayList<ToggleButton> listOfToggles; 
	
	/**
	 * Preference key under which this category's expanded flag is stored, and from which initViews
	 * reads it back.
	 */
	private static final String DAY_EVENT_CATEGORY_EMOTIONS_SHOWN_PREFS = "day_event_category_emotions_shown";
	private TextView label;

	public EmotionsCustomView(Context context) {
		super(context);
		initViews(context);
	}
	
	public EmotionsCustomView(Context context, AttributeSet attrs) {
		super( context, attrs);
		initViews(context);
	}
	
	public EmotionsCustomView(Context context, AttributeSet attrs, int defStyle) {
		super( context, attrs, defStyle);
		initViews(context);
	}

	/**
	 * A missing preference key counts as true, so each emotion shows unless its key is stored as
	 * false. Example: with only "tiredToggBtn" false, the list holds five toggles tagged 0, 1, 3,
	 * 4 and 5, and the tag, not the position, picks the Day field.
	 */
	private void initListOfToggles(Context context) {
		Typeface buttonsFont = Typeface.createFromAsset(context.getAssets(),
				"fonts/PT_Sans-Narrow-Web-Regular.ttf");
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		SharedPreferences sp = context.getSharedPreferences("buttonsToShow", 
				Context.MODE_PRIVATE);
		this.listOfToggles = new ArrayList<ToggleButton>();

		if(sp.getBoolean("happyToggBtn", true)){
			// Inflated with no parent; the toggle reaches the screen only through the grid adapter
			// that receives listOfToggles.
			ToggleButton happyToggle = (ToggleButton) inflater.inflate(R.layout.toggle_button, null);
			happyToggle.setBackgroundResource(R.drawable.emotion_happy_selector);
			happyToggle.setTextOn(context.getString(R.string.emotion_happy));
			happyToggle.setTextOff(context.getString(R.string.emotion_happy));
			// The boxed Integer tag is cast back in both Day mapping methods, so every toggle must
			// carry an Integer tag from 0 to 5.
			happyToggle.setTag(0);
			this.listOfToggles.add(happyToggle);
		}

		if(sp.getBoolean("nervousToggBtn", true)){
			ToggleButton nervousToggle = (ToggleButton) inflater.inflate(R.layout.toggle_button, null);
			nervousToggle.setBackgroundResource(R.drawable.emotion_nervous_selector);
			nervousToggle.setTextOn(context.getString(R.string.emotion_nervous));
			nervousToggle.setTextOff(context.getString(R.string.emotion_nervous));
			nervousToggle.setTag(1);
			this.listOfToggles.add(nervousToggle);
		}

		if(sp.getBoolean("tiredToggBtn", true)){
			ToggleButton tiredToggle = (ToggleButton) inflater.inflate(R.layout.toggle_button, null);
			tiredToggle.setBackgroundResource(R.drawable.emotion_tired_selector);
			tiredToggle.setTextOn(context.getString(R.string.emotion_tired));
			tiredToggle.setTextOff(context.getString(R.string.emotion_tired));
			tiredToggle.setTag(2);
			this.listOfToggles.add(tiredToggle);
		}

		if(sp.getBoolean("depressedToggBtn", true)){
			ToggleButton depressedToggle = (ToggleButton) inflater.inflate(R.layout.toggle_button, null);
			depressedToggle.setBackgroundResource(R.drawable.emotion_depressed_selector);
			depressedToggle.setTextOn(context.getString(R.string.emotion_depressed));
			depressedToggle.setTextOff(context.getString(R.string.emotion_depressed));
			depressedToggle.setTag(3);
			this.listOfToggles.add(depressedToggle);
		}

		if(sp.getBoolean("boredToggBtn", true)){
			ToggleButton boredToggle = (ToggleButton) inflater.inflate(R.layout.toggle_button, null);
			boredToggle.setBackgroundResource(R.drawable.emotion_bored_selector);
			boredToggle.setTextOn(context.getString(R.string.emotion_bored));
			boredToggle.setTextOff(context.getString(R.string.emotion_bored));
			boredToggle.setTag(4);
			this.listOfToggles.add(boredToggle);
		}

		if(sp.getBoolean("calmToggBtn", true)){
			ToggleButton calmToggle = (ToggleButton) inflater.inflate(R.layout.toggle_button, null);
			calmToggle.setBackgroundResource(R.drawable.emotion_calm_selector);
			calmToggle.setTextOn(context.getString(R.string.emotion_calm));
			calmToggle.setTextOff(context.getString(R.string.emotion_calm));
			calmToggle.setTag(5);
			this.listOfToggles.add(calmToggle);
		}


		// putting all required listeners and actions to the toggle-buttons
		for (ToggleButton toggle : this.listOfToggles) {
			// The pair leaves every toggle unchecked at start.
			toggle.setChecked(true);
			toggle.setChecked(false);
			// All toggles share this view's onClick, so any toggle click triggers one
			// SECTION_EMOTION database update.
			toggle.setOnClickListener(this);
			toggle.setTypeface(buttonsFont);
			toggle.setPadding(25, 20, 0, 0);
		}

	}

	@Override
	public void resetDay() {
		for (ToggleButton button : this.listOfToggles) {
			button.setChecked(false);
		}
	}
	
	@Override
	public void updateButtonsLayoutFromDay(Day day) {
		// Each toggle's tag, set in initListOfToggles, is matched to a Day field by the switch
		// below, so hidden toggles shift no field. Only the value 1 checks a toggle.
		for(int i = 0; i < listOfToggles.size(); i++) {
			ToggleButton toggleButton = listOfToggles.get(i);
			// A tag outside 0 to 5 matches no case and leaves that toggle as it was.
			switch((Integer) toggleButton.getTag()) {
			case 0:
				toggleButton.setChecked(day.getHappy() == 1);
				break;
			case 1:
				toggleButton.setChecked(day.getNervous() == 1);
				break;
			case 2:
				toggleButton.setChecked(day.getTired() == 1);
				break;
			case 3:
				toggleButton.setChecked(day.getDepressed() == 1);
				break;
			case 4:
				toggleButton.setChecked(day.getBored() == 1);
				break;
			case 5:
				toggleButton.setChecked(day.getCalm() == 1);
				break;
			}
		
			// Refreshes this whole category view, not the single toggle, after each assignment.
			this.refreshDrawableState();
		}
	}
	
	@Override
	public Day updateDayFromButtonsInfo(Day day) {
		// Writes 1 for checked and 0 for unchecked. Day fields of hidden toggles are left as they
		// were.
		for(int i = 0; i < listOfToggles.size(); i++) {
			ToggleButton toggleButton = listOfToggles.get(i);
			int selectedOption = 0;
			if(toggleButton.isChecked()) {
				selectedOption = 1;
			}
			switch((Integer) toggleButton.getTag()) {
			case 0:
				day.setHappy(selectedOption);
				break;
			case 1:
				day.setNervous(selectedOption);
				break;
			case 2:
				day.setTired(selectedOption);
				break;
			case 3:
				day.setDepressed(selectedOption);
				break;
			case 4:
				day.setBored(selectedOption);
				break;
			case 5:
				day.setCalm(selectedOption);
				break;
			}
		}
		// Returns the same Day object it was given, now changed in place.
		return day;
	}
	
	/**
	 * Order matters: the layout must be inflated before the findViewById calls, and the toggle
	 * list must exist before the adapter is built from it.
	 */
	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.day_emotions, this, true);
		initListOfToggles(context);
		
		Typeface headersFont = Typeface.createFromAsset(context.getAssets(),
				"fonts/PT_Sans-Narrow-Web-Bold.ttf");
		
		RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.headerLayout);
		headerLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				collapseAnim();
			}
		});

		viewSwitcher = (ViewSwitcher)headerLayout.findViewById(R.id.viewSwitcherArrows);
		viewSwitcher.setInAnimation(this.getContext(), R.anim.fade_in);
		viewSwitcher.setOutAnimation(this.getContext(), R.anim.fade_out);

		label = (TextView) findViewById(R.id.emotionsText);
		label.setTextColor(getContext().getResources().getColor(R.color.light_blue));
		label.setTypeface(headersFont);
	
		gridView = (CustomGridView) findViewById(R.id.emotionsGridView);
		gridView.setAdapter(new EmotionsAdapter(this.listOfToggles));

		// Restores whether the grid was expanded last time, applying it to the label and the grid.
		loadStateFromPreferences(DAY_EVENT_CATEGORY_EMOTIONS_SHOWN_PREFS, label, gridView);
	}
	
	@Override
	public void onClick(View v) {
		// Expects setMadeChangeListener to have been called before any toggle is clicked.
		this.madeChangeListener.updateDB(Consts.SECTION_EMOTION);
	}
	
	private void collapseAnim() {
		// isShown is true only when the grid and all its ancestors are visible, so here it gives
		// the current expanded state.
		boolean gridIsShown = this.gridView.isShown();
		// Stores the state after this toggle, the same flag later passed to updateCategoryView.
		this.saveStateToPreferences(DAY_EVENT_CATEGORY_EMOTIONS_SHOWN_PREFS, !gridIsShown);

		if (gridIsShown) {
			Fx.slide_up(getContext(), this.gridView);
			Fx.rotate_look_to_down(getContext(), this.viewSwitcher);
		} else {
			Fx.slide_down(getContext(), this.gridView);
			Fx.rotate_look_to_up(getContext(), this.viewSwitcher);

			// Region just below this view, reaching to 1.5 times its bottom coordinate. For
			// example, with getBottom() at 400 the rectangle spans 400 to 600 vertically, in
			// coordinates relative to the parent.
			Rect r = new Rect(
					getLeft(),
					getBottom(), 
					getRight(),
					Math.round(getBottom() * 1.5f)
			);
			// Requires a ScrollByListener set through setScrollByListener; only expanding scrolls,
			// collapsing does not.
			this.scrollByListener.scrollTheScrollViewBy(r);
		}

		this.updateCategoryView(!gridIsShown, this.label, this.gridView);
	}
}

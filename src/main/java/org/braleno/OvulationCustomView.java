/*
 * Shows the ovulation part of a day-editing screen as a collapsible category with up to two toggle
 * buttons, ovulation and ovulation test, each built only when its setting is not 1. The
 * constructors inflate the layout and create the buttons. updateButtonsLayoutFromDay copies a
 * Day's flags into the buttons, updateDayFromButtonsInfo writes them back, and resetDay unchecks
 * them. Every toggle click reports Consts.SECTION_OVULATION to the inherited change listener.
 * Tapping the header collapses or expands the grid and saves the shown state under a preference
 * key, which loadStateFromPreferences restores on the next build.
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
import android.widget.ToggleButton;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

import org.zenvatro.Settings;
import org.pelrirel.period28.Consts;
import org.pelrirel.period28.Day;
import org.pelrirel.period28.Fx;
import org.pelrirel.period28.R;

public class OvulationCustomView extends CollapsableCategoryView implements View.OnClickListener {

	/**
	 * Preference key holding whether the grid is expanded; collapseAnim writes it and the end of
	 * initViews reads it.
	 */
	private static final String DAY_EVENT_CATEGORY_OVULATION_SHOWN_PREFS = "day_event_category_ovulation_shown";
	/**
	 * Null when the ovulation setting equals 1, so every method that touches it checks for null
	 * first.
	 */
	private ToggleButton ovulationButton;
	/**
	 * Null when the ovulation-test setting equals 1, and guarded the same way.
	 */
	private ToggleButton ovulationTest;
	private CustomGridView layoutWithElements;
	private ViewSwitcher viewSwitcher;
	private TextView eventLabelTextView;

	@Override
	public void updateButtonsLayoutFromDay(Day day) {
		// A flag counts as set only when it equals exactly 1; any other stored value leaves the
		// button unchecked.
		if (ovulationButton != null)
			ovulationButton.setChecked(day.getOvulation() == 1);
		if (ovulationTest != null)
			ovulationTest.setChecked(day.getOvulation_test() == 1);
	}

	@Override
	public void resetDay() {
		if (ovulationButton != null) {
			ovulationButton.setChecked(false);
		}
		if (ovulationTest != null) {
			ovulationTest.setChecked(false);
		}
	}

	@Override
	public Day updateDayFromButtonsInfo(Day day) {
		// When the button is hidden, the Day's ovulation fields stay as they were rather than
		// being cleared.
		if (ovulationButton != null) {
			boolean isOvulationChecked = ovulationButton.isChecked();
			day.setOvulation(isOvulationChecked ? 1 : 0);
			// The start-day marker follows the ovulation toggle: Consts.DAY_IS_START_DAY_OVULATION
			// when checked, 0 otherwise.
			day.setIsStartDayOvulation(isOvulationChecked ? Consts.DAY_IS_START_DAY_OVULATION : 0);
		}
		if (ovulationTest != null) {
			boolean isOvulationTestChecked = ovulationTest.isChecked();
			day.setOvulation_test(isOvulationTestChecked ? 1 : 0);
		}
		return day;
	}

	public OvulationCustomView(Context context) {
		super(context);
		initViews(context);
	}

	public OvulationCustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public OvulationCustomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.day_ovulation, this, true);

		Typeface font = Typeface.createFromAsset(context.getAssets(),
				"fonts/PT_Sans-Narrow-Web-Regular.ttf");
		Typeface headersFont = Typeface.createFromAsset(context.getAssets(),
				"fonts/PT_Sans-Narrow-Web-Bold.ttf");
		Settings settings = Settings.getInstance(getContext());
		List<ToggleButton> buttons = new ArrayList<ToggleButton>();
		// Inflated with no parent, so the button is not attached here; the grid adapter gets it
		// through the buttons list, and the list order sets the order shown.
		if (settings.getOvulation() != 1) {
			ovulationButton = (ToggleButton) mInflater.inflate(
					R.layout.toggle_button, null);
			ovulationButton.setId(R.id.ovulation_toggle_button);
			ovulationButton.setBackgroundResource(R.drawable.ovulation_ovulation_selector);
			ovulationButton
					.setTextOn(context.getString(R.string.ovulation_ovulation_text));
			ovulationButton
					.setTextOff(context.getString(R.string.ovulation_ovulation_text));
			ovulationButton.setOnClickListener(this);
			ovulationButton.setTypeface(font);
			buttons.add(ovulationButton);
		}

		if (settings.getOvulationTest() != 1) {
			ovulationTest = (ToggleButton) mInflater.inflate(
					R.layout.toggle_button, null);
			ovulationTest.setId(R.id.ovulation_test_toggle_button);
			ovulationTest.setBackgroundResource(R.drawable.ovulation_test_selector);
			ovulationTest
					.setTextOn(context.getString(R.string.ovulation_ovulation_test_text));
			ovulationTest
					.setTextOff(context.getString(R.string.ovulation_ovulation_test_text));
			ovulationTest.setOnClickListener(this);
			ovulationTest.setTypeface(font);
			buttons.add(ovulationTest);
		}

		layoutWithElements = (CustomGridView) findViewById(R.id.ovulation_grid_view);
		// The adapter receives an empty list when both settings equal 1.
		layoutWithElements.setAdapter(new OthersGridAdapter(buttons));

		RelativeLayout layoutCollapse = (RelativeLayout) findViewById(R.id.collapseLayout);
		viewSwitcher = (ViewSwitcher) layoutCollapse.findViewById(R.id.viewSwitcherArrows);

		viewSwitcher.setInAnimation(context, R.anim.fade_in);
		viewSwitcher.setOutAnimation(context, R.anim.fade_out);

		layoutCollapse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				collapseAnim();
			}
		});

		eventLabelTextView = (TextView) findViewById(R.id.ovulationText);
		eventLabelTextView.setTextColor(getContext().getResources().getColor(R.color.light_blue));
		eventLabelTextView.setTypeface(headersFont);
		// Runs last because it needs the label and the grid already looked up.
		loadStateFromPreferences(DAY_EVENT_CATEGORY_OVULATION_SHOWN_PREFS, eventLabelTextView,
				layoutWithElements);
	}

	@Override
	public void onClick(View v) {
		// Both toggles share this handler, so the listener learns only the section, not which
		// button changed.
		madeChangeListener.updateDB(Consts.SECTION_OVULATION);
	}

	private void collapseAnim() {
		// Visibility is read before any animation starts, and the saved value is its inverse, the
		// state after this tap.
		boolean isLayoutShown = layoutWithElements.isShown();
		saveStateToPreferences(DAY_EVENT_CATEGORY_OVULATION_SHOWN_PREFS, !isLayoutShown);
		if (isLayoutShown) {
			Fx.slide_up(getContext(), layoutWithElements);
			Fx.rotate_look_to_down(getContext(), viewSwitcher);
		} else {
			Fx.slide_down(getContext(), layoutWithElements);
			Fx.rotate_look_to_up(getContext(), viewSwitcher);

			// The rectangle starts at the view's top, which is bottom minus measured height. Its
			// lower edge is that top scaled by 1.3, so a top of 400 px spans 400 to 520.
			Rect r = new Rect(getLeft(), getBottom() - getMeasuredHeight(),
					getRight(), Math.round((getBottom() - getMeasuredHeight()) * 1.3f));
			scrollByListener.scrollTheScrollViewBy(r);

		}
		// Same as !isLayoutShown: it passes the new expanded state.
		updateCategoryView(isLayoutShown ? false : true, eventLabelTextView, layoutWithElements);
	}

}

/*
 * Shows a collapsible note editor whose text is copied to and from a Day's note. initViews
 * inflates the layout, wires the header to collapseAnim, hides the soft keyboard when the editor
 * loses focus and restores the saved expanded state. Pressing the save button, or calling
 * resetDay, asks the change listener to update the note section of the database, so the listener
 * must be set first.
 */
package org.braleno;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import org.pelrirel.period28.Consts;
import org.pelrirel.period28.Day;
import org.pelrirel.period28.Fx;
import org.pelrirel.period28.R;
import org.utils.Utils;

public class NoteCustomView extends CollapsableCategoryView implements View.OnClickListener {

	private static final String DAY_EVENT_CATEGORY_NOTES_SHOWN_PREFS = "day_event_category_notes_shown";
	/**
	 * Single source of the note text for both Day mapping methods.
	 */
	private MultiLineDoneEditText noteEditText;
	private ViewSwitcher viewSwitcher;
	private TextView eventLabelTextView;
	/**
	 * Container of the editor and the save button; its visibility is the category's expanded
	 * state.
	 */
	private RelativeLayout layoutWithElements;
	private Button saveNote;

	
	public NoteCustomView(Context context) {
		super(context);
		initViews(context);
	}
	
	public NoteCustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	public NoteCustomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}
	
	@Override
	public void updateButtonsLayoutFromDay(Day day) {
		this.noteEditText.setText(day.getNote());
	}
	
	@Override
	public Day updateDayFromButtonsInfo(Day day) {
		// Stores whatever the editor holds, an empty string when the field is empty.
		day.setNote( this.noteEditText.getText().toString());
		return day;
	}
	
	@Override
	public void resetDay() {
		this.noteEditText.setText("");
		// performClick runs this view's onClick, so a reset writes the cleared note through
		// SECTION_NOTE at once, unlike the toggle resets; madeChangeListener must already be set.
		this.saveNote.performClick();
	}
	
	private void initViews(Context context) {
		// Inflated into this view before any of the findViewById calls below.
		LayoutInflater.from(context).inflate(R.layout.day_notes, this, true);
		

		RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.headerLayout);
		headerLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				collapseAnim();
			}
		});
		
		Typeface headersFont = Typeface.createFromAsset(getContext()
				.getAssets(), "fonts/PT_Sans-Narrow-Web-Bold.ttf");
		
		this.viewSwitcher = (ViewSwitcher) headerLayout
				.findViewById(R.id.viewSwitcherArrows);
		this.viewSwitcher.setInAnimation(this.getContext(), R.anim.fade_in);
		this.viewSwitcher.setOutAnimation(this.getContext(), R.anim.fade_out);
		
		this.noteEditText = (MultiLineDoneEditText) findViewById(R.id.noteEditText);
		this.noteEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// Hides the keyboard only when focus leaves the editor, not when focus arrives.
				if (!hasFocus) {
					Utils.hideSoftKeyboard(getContext(), noteEditText);
				}
			}
		});
		
		this.eventLabelTextView = (TextView) findViewById(R.id.notesText);
		eventLabelTextView.setTextColor(getContext().getResources().getColor(R.color.light_blue));
		this.eventLabelTextView.setTypeface(headersFont);
		
		Typeface italicBold = Typeface.createFromAsset(context.getAssets(), "fonts/PT_Serif-Web-BoldItalic.ttf");
		this.saveNote = (Button) findViewById(R.id.saveButton);
		this.saveNote.setOnClickListener(this);
		this.saveNote.setTypeface(italicBold);

		this.layoutWithElements = (RelativeLayout) findViewById(R.id.elementsLayout);

		// Restores the saved expanded flag onto the label and the element layout.
		loadStateFromPreferences(DAY_EVENT_CATEGORY_NOTES_SHOWN_PREFS, eventLabelTextView, layoutWithElements);
	}
	
	@Override
	public void onClick(View v) {
		this.madeChangeListener.updateDB(Consts.SECTION_NOTE);
	}
	
	private void collapseAnim() {
		boolean elementsAreShown = this.layoutWithElements.isShown();
		// Saves the state after this toggle, matching the flag given to updateCategoryView.
		this.saveStateToPreferences(DAY_EVENT_CATEGORY_NOTES_SHOWN_PREFS, !elementsAreShown);
		
		if (elementsAreShown) {
			Fx.slide_up(getContext(), this.layoutWithElements);
			Fx.rotate_look_to_down(getContext(), this.viewSwitcher);
		} else {
			Fx.slide_down(getContext(), this.layoutWithElements);
			Fx.rotate_look_to_up(getContext(), this.viewSwitcher);

			// Same scroll target as the emotions category: from this view's bottom down to 1.5
			// times that coordinate, for example 400 to 600.
			Rect r = new Rect(
					getLeft(),
					getBottom(), 
					getRight(),
					Math.round(getBottom() * 1.5f)
			);
			// Needs a ScrollByListener; it is called only when expanding.
			this.scrollByListener.scrollTheScrollViewBy(r);
		}
		
		this.updateCategoryView(!elementsAreShown, this.eventLabelTextView, this.layoutWithElements);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Passes every key straight to the parent class, with no handling of its own.
		return super.onKeyDown(keyCode, event);
	}
}

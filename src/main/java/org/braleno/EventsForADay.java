/*
 * Abstract base for the per-day category views. It holds the change and scroll listeners that
 * subclasses call from their click handlers. It also declares the three methods that clear the
 * controls, fill them from a Day and write them back into a Day.
 */
package org.braleno;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import org.pelrirel.period28.Day;
import org.pelrirel.period28.MadeChangeListener;
import org.pelrirel.period28.ScrollByListener;

public abstract class EventsForADay extends RelativeLayout {

	/**
	 * Set by setMadeChangeListener; subclasses call updateDB on it without checking for null.
	 */
	protected MadeChangeListener madeChangeListener;
	protected ScrollByListener scrollByListener;
	
	protected EventsForADay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
	protected EventsForADay(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	
	protected EventsForADay(Context context) {
		super(context);
	
	}
	
	public void setMadeChangeListener(MadeChangeListener madeChangeListener) {
		this.madeChangeListener = madeChangeListener;
	}
	
	public ScrollByListener getScrollByListener() {
		return scrollByListener;
	}

	public void setScrollByListener(ScrollByListener scrollByListener) {
		this.scrollByListener = scrollByListener;
	}

	public abstract void resetDay();
	
	public abstract void updateButtonsLayoutFromDay(Day day);

	public abstract Day updateDayFromButtonsInfo(Day day);

}

/*
 * Runs four toggle buttons as a radio group whose checked button can also be cleared, and keeps
 * the current choice in selectedOption. Each constructor inflates the layout and then calls
 * initViews, which finds the buttons and registers this view as their click listener. Each click
 * runs onClick, which fixes the checked states and stores the matching Consts value, or 0 when the
 * choice is cleared. It then tells the inherited madeChangeListener to update the bleeding
 * section. updateButtonsLayoutFromDay shows a Day's stored value, updateDayFromButtonsInfo writes
 * selectedOption back into a Day, and resetDay clears the buttons and the choice.
 */
package org.braleno;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.pelrirel.period28.Consts;
import org.pelrirel.period28.Day;
import org.pelrirel.period28.R;

public class BleedingCustomView extends EventsForADay implements View.OnClickListener {
    private LayoutInflater mInflater;
    private Typeface buttonsFont;
    private ToggleButton bleedingWeak;
    private ToggleButton bleedingNormal;
    private ToggleButton bleedingHeavy;
    private ToggleButton bleedingSpotting;

    /**
     * Consts bleeding value of the current choice, or 0 when nothing is chosen; starts at 0 and
     * changes only in onClick, switchButton and resetDay.
     */
    private int selectedOption;


    public BleedingCustomView(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
        // Inflating has to come before initViews, because initViews finds the buttons among the
        // children attached here.
        mInflater.inflate(R.layout.day_bleeding, this, true);
        initViews(context);

    }

    public BleedingCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.day_bleeding, this, true);
        initViews(context);
    }

    public BleedingCustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.day_bleeding, this, true);
        initViews(context);
    }


    @Override
    public void updateButtonsLayoutFromDay(Day day) {
        // Clears all four first so that at most one ends up checked; a bleeding value that matches
        // no case leaves every button unchecked. Only the buttons change here, and selectedOption
        // keeps its last value.
        bleedingWeak.setChecked(false);
        bleedingNormal.setChecked(false);
        bleedingHeavy.setChecked(false);
        bleedingSpotting.setChecked(false);

        switch (day.getBleeding()) {
            case Consts.BLEEDING_WEAK:
                bleedingWeak.setChecked(true);
                break;
            case Consts.BLEEDING_NORMAL:
                bleedingNormal.setChecked(true);
                break;
            case Consts.BLEEDING_HEAVY:
                bleedingHeavy.setChecked(true);
                break;
            case Consts.BLEEDING_SPOTTING:
                bleedingSpotting.setChecked(true);
                break;
        }

    }

    @Override
    public Day updateDayFromButtonsInfo(Day day) {
        // Writes selectedOption into the given Day, not the buttons' checked states, and returns
        // that same Day.
        day.setBleeding(selectedOption);

        return day;
    }

    @Override
    public void resetDay() {
        bleedingWeak.setChecked(false);
        bleedingNormal.setChecked(false);
        bleedingHeavy.setChecked(false);
        bleedingSpotting.setChecked(false);

        // 0 is the same "no choice" value that a deselecting click stores in switchButton.
        selectedOption = 0;
    }

    private void initViews(Context context) {
        buttonsFont = Typeface.createFromAsset(context.getAssets(),
                "fonts/PT_Sans-Narrow-Web-Regular.ttf");
        Typeface headersFont = Typeface.createFromAsset(context.getAssets(),
                "fonts/PT_Sans-Narrow-Web-Bold.ttf");
        TextView headerText = (TextView) findViewById(R.id.bleedingText);
        headerText.setTypeface(headersFont);

        bleedingWeak = (ToggleButton) findViewById(R.id.bleeding_weak);
        bleedingWeak.setOnClickListener(this);
        bleedingWeak.setTypeface(buttonsFont);

        bleedingNormal = (ToggleButton) findViewById(R.id.bleeding_normal);
        bleedingNormal.setOnClickListener(this);
        bleedingNormal.setTypeface(buttonsFont);

        bleedingHeavy = (ToggleButton) findViewById(R.id.bleeding_heavy);
        bleedingHeavy.setOnClickListener(this);
        bleedingHeavy.setTypeface(buttonsFont);

        bleedingSpotting = (ToggleButton) findViewById(R.id.bleeding_spotting);
        bleedingSpotting.setOnClickListener(this);
        bleedingSpotting.setTypeface(buttonsFont);

    }

    @Override
    public void onClick(View view) {
        // A ToggleButton has already flipped its own state when onClick runs, so checked here
        // means it was unchecked before the click; all four are cleared and switchButton re-checks
        // this one. Otherwise it was checked, so it is put back to checked, and switchButton then
        // unchecks it and sets selectedOption to 0.
        if (((ToggleButton) view).isChecked()) {
            bleedingWeak.setChecked(false);
            bleedingNormal.setChecked(false);
            bleedingHeavy.setChecked(false);
            bleedingSpotting.setChecked(false);
        } else {
            ((ToggleButton) view).setChecked(true);
        }
        switch (view.getId()) {
            case R.id.bleeding_weak:
                this.selectedOption = Consts.BLEEDING_WEAK;
                switchButton(bleedingWeak);
                break;
            case R.id.bleeding_normal:
                this.selectedOption = Consts.BLEEDING_NORMAL;
                switchButton(bleedingNormal);
                break;
            case R.id.bleeding_heavy:
                this.selectedOption = Consts.BLEEDING_HEAVY;
                switchButton(bleedingHeavy);
                break;
            case R.id.bleeding_spotting:
                this.selectedOption = Consts.BLEEDING_SPOTTING;
                switchButton(bleedingSpotting);
                break;
        }
        // Runs after every click, including a click that clears the choice.
        madeChangeListener.updateDB(Consts.SECTION_BLEEDING);
    }

    private void switchButton(ToggleButton button) {
        // Example: Normal is checked and the user taps Heavy. Heavy flips to checked, all four are
        // cleared, and so here Heavy is unchecked and gets checked, leaving selectedOption as
        // BLEEDING_HEAVY. Tapping Heavy again flips it off, onClick re-checks it, and this else
        // branch clears it and stores 0.
        if (!button.isChecked()) {
            button.setChecked(true);
        } else {
            this.selectedOption = 0;
            button.setChecked(false);
        }
    }
}

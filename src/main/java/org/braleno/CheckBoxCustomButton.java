/*
 * Pairs a check box with a text label inflated from the checkbox_button layout. The constructor
 * sets the label text, and the public methods pass calls on to the inner CheckBox or TextView.
 */
package org.braleno;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.pelrirel.period28.R;

public class CheckBoxCustomButton extends RelativeLayout {

    private LayoutInflater inflater;

    private CheckBox checkBox;
    private TextView textView;


    public CheckBoxCustomButton(Context context, String text) {
        super(context);

        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.checkbox_button, this, true);
        initViews(text);

    }

    private void initViews(String text) {

        checkBox = (CheckBox) findViewById(R.id.check_box_item);
        textView = (TextView) (findViewById(R.id.name_item));
        textView.setText(text);
    }

    public void setTypeface(Typeface tf) {
        // A null typeface is ignored, so the label keeps its current one.
        if (textView != null && tf != null) {
            textView.setTypeface(tf);
        }
    }

    public void setChecked(boolean check) {
        // Each check box method does nothing when the layout has no check_box_item view, and
        // isChecked then reports false.
        if (checkBox != null) {
            checkBox.setChecked(check);
        }
    }

    public boolean isChecked() {
        return (checkBox != null && checkBox.isChecked());
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        if (checkBox != null) {
            checkBox.setOnCheckedChangeListener(listener);
        }
    }

    /**
     * Unlike a checked-change listener, which also fires when setChecked is called, this listener
     * fires only when the user clicks the box.
     */
    public void setCheckBoxOnClickListener(View.OnClickListener clickListener) {
        if (checkBox != null) {
            checkBox.setOnClickListener(clickListener);
        }
    }

}

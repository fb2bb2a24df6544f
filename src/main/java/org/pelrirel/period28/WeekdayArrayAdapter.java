/*
 * Builds the weekday header row. It reuses ArrayAdapter's text cell, centres it and colours it
 * gray. It also reports every cell as disabled, so the header cannot be tapped or selected.
 */
package org.pelrirel.period28;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The weekday names above the month grid, one centred cell each.
 */
public class WeekdayArrayAdapter extends ArrayAdapter<String> {

    public WeekdayArrayAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast needs textViewResourceId to be a layout whose root is a TextView.
        TextView textView = (TextView) super.getView(position, convertView, parent);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getContext().getResources().getColor(R.color.application_gray));
        return textView;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }
}

/*
 * Hands out prebuilt views directly. Each position returns the same list element as its item and
 * as its view, and the position doubles as the id.
 */
package org.braleno;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Shows the given views, one a cell, in the order of the list.
 */
public class OthersGridAdapter extends BaseAdapter {

    private final List<? extends View> views;

    public OthersGridAdapter(List<? extends View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object getItem(int position) {
        return views.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored because every cell already exists. Reusing it would show one
        // cell's view in another's place.
        return views.get(position);
    }
}

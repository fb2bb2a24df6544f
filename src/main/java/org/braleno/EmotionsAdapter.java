package org.braleno;

import android.widget.ToggleButton;

import java.util.List;

/**
 * The mood toggles, one a cell.
 */
public class EmotionsAdapter extends OthersGridAdapter {

    public EmotionsAdapter(List<ToggleButton> toggles) {
        super(toggles);
    }
}

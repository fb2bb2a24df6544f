package org.braleno;

import java.util.List;

/**
 * The symptom check boxes, one a cell.
 */
public class CheckBoxesAdapter extends OthersGridAdapter {

    public CheckBoxesAdapter(List<CheckBoxCustomButton> checkBoxes) {
        super(checkBoxes);
    }
}

/*
 * Makes the keyboard of a multi-line text field offer a Done action in place of the Enter key,
 * while the field still holds several lines.
 */
package org.braleno;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * A multi-line EditText whose keyboard shows Done instead of a new-line key.
 */
public class MultiLineDoneEditText extends EditText {

    public MultiLineDoneEditText(Context context) {
        super(context);
    }

    public MultiLineDoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiLineDoneEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The base class fills outAttrs first, and the flags are edited afterwards so its settings
        // are not lost.
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // Multi-line fields get IME_FLAG_NO_ENTER_ACTION from the base class, which makes the
        // keyboard show a new-line key. Clearing it lets the action key appear.
        outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
        return connection;
    }
}

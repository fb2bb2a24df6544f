/*
 * A ProgressDialog in the transparent style that shows an indeterminate spinner and cannot be
 * cancelled with the back key.
 */
package org.prinevik;

import android.app.ProgressDialog;
import android.content.Context;

import org.pelrirel.period28.R;

public class LoaderDialog extends ProgressDialog {
    public LoaderDialog(Context context) {
        super(context, R.style.TransparentDialog);
        init();
    }

    private void init() {
        // Set default properties
        setCancelable(false);
        setIndeterminate(true);
    }
}

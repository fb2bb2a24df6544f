/*
 * Shows a registration prompt built from a custom layout with three clickable choices, and records
 * the choice in the user_profile_data preferences that MainActivity reads at launch. Creating the
 * dialog resets regAlertCounter to 0, so MainActivity's count toward 7 anonymous starts begins
 * again. One editor, made in onCreateDialog, is reused by onClick, and every choice dismisses the
 * dialog.
 */
package org.pelrirel.period28;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MakeRegisterDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Set only in onCreateDialog; onClick uses it, so clicks depend on the dialog having been
     * created first.
     */
    private SharedPreferences.Editor editor;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        editor = getActivity().getSharedPreferences("user_profile_data", Context.MODE_PRIVATE).edit();
        // Runs on every creation, so the counter restarts as soon as the prompt is built, before
        // the user picks anything.
        editor.putInt("regAlertCounter", 0);
        editor.apply();
        Typeface signFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PT_Sans-Narrow-Web-Bold.ttf");
        Typeface butFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PT_Serif-Web-BoldItalic.ttf");
        Typeface textFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PT_Sans-Narrow-Web-Regular.ttf");

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);

        //custom dialog
        RelativeLayout view = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.create_account_dialog, null);

        // get create_account_text and set up its font
        TextView textView = (TextView) view.findViewById(R.id.create_account_text);
        textView.setTypeface(textFont);

        // get register button and set up its font and add click listener
        Button markRegisterButton = (Button) view.findViewById(R.id.register);
        markRegisterButton.setTypeface(butFont);
        markRegisterButton.setOnClickListener(this);

        //get remind later button and set up its font and add click listener
        Button markRemindLaterButton = (Button) view.findViewById(R.id.remind_later);
        markRemindLaterButton.setTypeface(butFont);
        markRemindLaterButton.setOnClickListener(this);

        // get dont_show_again text and set up its font and add click listener
        TextView dontShowAgainTextView = (TextView) view.findViewById(R.id.dont_show_again);
        dontShowAgainTextView.setTypeface(signFont);
        dontShowAgainTextView.setOnClickListener(this);

        // assign view to builder
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.remind_later:
                // Restarting launchesCounter also restarts MainActivity's count toward the
                // rate-app dialog on the 5th launch.
                editor.putInt("launchesCounter", 0);
                editor.putBoolean("toShowRegisterDialog", true);
                editor.apply();
                break;
            case R.id.dont_show_again:
                editor.putInt("launchesCounter", 0);
                // With this false, MainActivity's manageLaunchCounters no longer shows this dialog
                // even when regAlertCounter reaches 7.
                editor.putBoolean("toShowRegisterDialog", false);
                editor.apply();
                break;
            case R.id.register:
                ((MainActivity)getActivity()).openRegisterFragment();
                break;
        }
        // Dismissal follows every case, including a view id that matches none of them.
        getDialog().dismiss();
    }
}

/*
 * Shows a rating prompt as a DialogFragment that cannot be cancelled. Building the dialog resets
 * the launch counter in the "user_profile_data" preferences and keeps that file's editor in a
 * field, which onClick reuses. Each of the three controls closes the dialog. Rate opens the app's
 * store page and turns further prompts off, later only closes it, and no-thanks resets the counter
 * and turns prompts off.
 */
package org.pelrirel.period28;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RaterDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Set in onCreateDialog and used by onClick, so clicks can only be handled after the dialog
     * has been built.
     */
    private SharedPreferences.Editor editor;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        this.editor = getActivity().getSharedPreferences("user_profile_data", Context.MODE_PRIVATE).edit();
        // Runs every time the dialog is built, rebuilds included, so each showing restarts the
        // counter at 0.
        editor.putInt("launchesCounter", 0);
        editor.apply();

        Typeface boldNarrowFont = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/PT_Sans-Narrow-Web-Bold.ttf");
        Typeface buttonsFont = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/PT_Serif-Web-BoldItalic.ttf");
        Typeface textFont = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/PT_Sans-Narrow-Web-Regular.ttf");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Back presses and outside taps cannot close it; only the three controls below dismiss it.
        builder.setCancelable(false);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // No parent is passed because the builder's setView attaches the layout later.
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.rater_dialog, null);
        TextView rateText = (TextView) layout.findViewById(R.id.rate_text);
        rateText.setTypeface(textFont);

        Button rateNow = (Button) layout.findViewById(R.id.rate_now);
        rateNow.setTypeface(buttonsFont);
        rateNow.setOnClickListener(this);

        Button rateLater = (Button) layout.findViewById(R.id.later_text);
        rateLater.setTypeface(buttonsFont);
        rateLater.setOnClickListener(this);

        TextView noThanks = (TextView) layout.findViewById(R.id.no_thanks);
        noThanks.setTypeface(boldNarrowFont);
        noThanks.setOnClickListener(this);

        builder.setView(layout);

        return builder.create();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rate_now:
                // The market scheme opens the store app. If no installed app handles it,
                // startActivity throws ActivityNotFoundException, and the catch opens the same
                // listing over the web instead.
                Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                }
                // Rated: the prompt closes and is not shown again.
                editor.putBoolean("toShowRaterDialog", false);
                editor.apply();
                getDialog().dismiss();
                break;
            case R.id.later_text:
                // Leaves toShowRaterDialog as it was, so the prompt can appear again; the counter
                // was already reset when the dialog was built.
                getDialog().dismiss();
                break;
            case R.id.no_thanks:
                // Repeats the reset done at creation, then turns prompts off.
                editor.putInt("launchesCounter", 0);
                editor.putBoolean("toShowRaterDialog", false);
                editor.apply();
                getDialog().dismiss();
                break;
        }
    }
}

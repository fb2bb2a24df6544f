/*
 * Profile screen for a user logged in online, showing the email stored in "user_profile_data" and
 * a logout control. Its header returns to the settings list through SettingsTabFragment, two
 * parents up past ProfileFragment. Logout wipes saved history and the MainDatasource contents,
 * then starts LogOutAsync in the background.
 */
package org.belsalin;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.zenvatro.MainDatasource;
import org.pelrirel.period28.R;
import org.pelrirel.period28.SettingsTabFragment;
import org.prinevik.LogOutAsync;
import org.utils.FileSaveAndRetrieve;

public class ProfileCurrentLoggedUserFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_tab_profile_current_user, container, false);


        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/PT_Sans-Narrow-Web-Bold.ttf");

        RelativeLayout header = (RelativeLayout) view.findViewById(R.id.curr_profile_header_layout);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SettingsTabFragment) getParentFragment().getParentFragment()).loadListViewFragment();
            }
        });
        TextView headerTV = (TextView) header.findViewById(R.id.register_text);
        headerTV.setTypeface(tf);

        TextView email = (TextView) view.findViewById(R.id.current_logged_user_email);
        Typeface italicBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PT_Serif-Web-BoldItalic.ttf");
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user_profile_data",
                Context.MODE_PRIVATE);
        // Shows "No user" when no email is stored.
        email.setText(sharedPreferences.getString("user_email", "No user"));
        email.setTypeface(italicBold);

        TextView textButton = (TextView) view.findViewById(R.id.logout_button);
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local history and data source are cleared synchronously before the logout
                // task starts, so they are gone whatever that task does.
                FileSaveAndRetrieve.deleteHistory(getActivity());
                MainDatasource.getInstance(getActivity()).clearDatasource();
                new LogOutAsync(getActivity()).execute();
            }
        });


        return view;
    }

}

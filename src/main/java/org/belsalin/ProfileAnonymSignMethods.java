/*
 * Sign-in options shown in the profile tab when nobody is logged in online: two social sign-in
 * buttons, login, registration, and continuing without registering. One onClick routes every tap
 * by view id. Social sign-in goes to MainActivity, while login and registration ask the parent
 * ProfileFragment to swap its child screen. Skipping registration records an anonymous login in
 * the "user_profile_data" preferences before opening the calendar.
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
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.pelrirel.period28.Consts;
import org.pelrirel.period28.MainActivity;
import org.pelrirel.period28.R;
import org.pelrirel.period28.SettingsTabFragment;

public class ProfileAnonymSignMethods extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_tab_profile_anonym_user_methods, container, false);
        // Narrow bold is used for the header, the two social buttons and the skip link; serif bold
        // italic for login and register.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PT_Sans-Narrow-Web-Bold.ttf");

        RelativeLayout header = (RelativeLayout) view.findViewById(R.id.anonym_profile_header_layout);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes two levels up, because this screen fills ProfileFragment's child container,
                // which itself sits under SettingsTabFragment.
                SettingsTabFragment parent = ((SettingsTabFragment) getParentFragment().getParentFragment());
                parent.loadListViewFragment();
            }
        });
        TextView profileText =  (TextView) header.findViewById(R.id.profile_text);
        profileText.setTypeface(tf);

        Button logInWithFacebook = (Button) view.findViewById(R.id.facebook_log_in_button);
        logInWithFacebook.setTypeface(tf);
        logInWithFacebook.setOnClickListener(this);

        Button logInWithGplus = (Button) view.findViewById(R.id.gplus_log_in_button);
        logInWithGplus.setOnClickListener(this);

        logInWithGplus.setTypeface(tf);

        Typeface italicBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PT_Serif-Web-BoldItalic.ttf");
        Button loginUser = (Button) view.findViewById(R.id.user_log_in_button);
        loginUser.setOnClickListener(this);
        loginUser.setTypeface(italicBold);

        Button makeRegistration = (Button) view.findViewById(R.id.make_register);
        makeRegistration.setOnClickListener(this);

        makeRegistration.setTypeface(italicBold);

        TextView withoutRegistration = (TextView) view.findViewById(R.id.without_registration);
        withoutRegistration.setOnClickListener(this);
        withoutRegistration.setTypeface(tf);

        return view;
    }

    @Override
    public void onClick(View v) {
        // A single listener serves all five controls, telling them apart by view id.
        switch (v.getId()) {
            case R.id.facebook_log_in_button:
                ((MainActivity) getActivity()).signInWithFacebook();
                break;
            case R.id.gplus_log_in_button:
                ((MainActivity) getActivity()).signInWithGplus();
                break;
            // Login and registration replace this screen inside the parent ProfileFragment's
            // container.
            case R.id.user_log_in_button:
                ((ProfileFragment) getParentFragment()).openLoginFragment();
                break;
            case R.id.without_registration:
                // Uses the same preferences file that ProfileFragment checks when picking its
                // child screen.
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user_profile_data", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // This value is not LOGGED_USER, so ProfileFragment keeps showing these sign-in
                // options on later visits.
                editor.putInt("is_logged", Consts.LOGGED_ANONYMOUSLY);
                // Counts each choice to skip registration. A missing key starts at 0, so the first
                // skip stores 1.
                int regAlertCounter = sharedPreferences.getInt("regAlertCounter", 0) + 1;
                editor.putInt("regAlertCounter", regAlertCounter);
                editor.apply();

                ((MainActivity) getActivity()).openCalendarView(true);
                break;
            case R.id.make_register:
                ((ProfileFragment) getParentFragment()).openRegisterFragment();
                break;
        }

    }
}

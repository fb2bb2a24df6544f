/*
 * Builds the sign-in screen: it styles the buttons with asset fonts, forwards each tap to
 * MainActivity, and offers a language picker dialog. onCreateView must run first. It sets the
 * preferences handle and, through defineLanguageNumberPickerAndAlertDialog, the language arrays,
 * picker and dialog that onClick and the OK handler use later. Choosing a language stores the
 * index and code through Settings, changes the resources' locale and asks MainActivity to reopen
 * the screen. Continuing without registration marks the user as anonymous in preferences and
 * resets the period notification settings before the calendar opens.
 */
package org.prinevik;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import org.pelrirel.period28.Consts;
import org.pelrirel.period28.MainActivity;
import org.pelrirel.period28.R;
import org.utils.NotificationsUtil;
import org.zenvatro.Settings;

public class SignInMethodsFragment extends Fragment implements View.OnClickListener {

    private TextView languageEditText;
    private NumberPicker languageNumberPicker;
    private AlertDialog.Builder languagesAlertBuilder;
    private AlertDialog languagesAlertDialog;
    /**
     * Preferences file that holds the saved language index under Consts.LANG_VALUE_PREFS.
     */
    private SharedPreferences sp;
    /**
     * Seven display names, matched by index with languagesArrayCodes; an index 0..6 is the value
     * kept in preferences and shown by the picker.
     */
    private String [] languagesArray;
    private String[] languagesArrayCodes;
    /**
     * Language index read when the view is created; if none is saved, it falls back to the index
     * that matches the device locale.
     */
    private int languageValueFromPrefs;

    public SignInMethodsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sign_in_methods, container, false);
        // Both typefaces are loaded from assets each time the view is created: the narrow bold one
        // for the social buttons and the skip link, the serif italic one for the account buttons
        // and the title.
        Typeface mRegularNarrow = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/PT_Sans-Narrow-Web-Bold.ttf");
        sp = getActivity().getSharedPreferences("period_app_averages", Context.MODE_PRIVATE);
        Button facebookLoginButton = (Button) view.findViewById(R.id.facebook_log_in_button);
        facebookLoginButton.setOnClickListener(this);
        facebookLoginButton.setTypeface(mRegularNarrow);
        Button googlePlusLoginButton = (Button) view.findViewById(R.id.gplus_log_in_button);
        googlePlusLoginButton.setOnClickListener(this);
        googlePlusLoginButton.setTypeface(mRegularNarrow);
        Typeface mRegularItalicSmall = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PT_Serif-Web-BoldItalic.ttf");
        Button userLogin = (Button) view.findViewById(R.id.user_log_in_button);
        userLogin.setOnClickListener(this);
        userLogin.setTypeface(mRegularItalicSmall);
        Button makeRegistration = (Button) view.findViewById(R.id.make_register);
        makeRegistration.setOnClickListener(this);
        makeRegistration.setTypeface(mRegularItalicSmall);
        TextView withoutRegistration = (TextView) view.findViewById(R.id.without_registration);
        withoutRegistration.setOnClickListener(this);
        withoutRegistration.setTypeface(mRegularNarrow);
        TextView yourFemaleCal = (TextView) view.findViewById(R.id.your_female_cal);
        yourFemaleCal.setTypeface(mRegularItalicSmall);
        // Must come after sp is assigned, because the language setup reads the saved index from
        // it.
        defineLanguageNumberPickerAndAlertDialog(view);
        return view;

    }

    @Override
    public void onClick(View v) {
        // Each branch hands off to MainActivity, with two exceptions: the skip link also writes
        // preferences, and the language field shows the dialog built in onCreateView.
        switch (v.getId()) {
            case R.id.facebook_log_in_button:
                ((MainActivity) getActivity()).signInWithFacebook();
                break;
            case R.id.gplus_log_in_button:
               ((MainActivity) getActivity()).signInWithGplus();
                break;
            case R.id.user_log_in_button:
                ((MainActivity) getActivity()).openLoginFragment();
                break;
            case R.id.make_register:
                ((MainActivity) getActivity()).openRegisterFragment();
                break;
            case R.id.without_registration:

                // Skip path: is_logged becomes the anonymous state and regAlertCounter grows by
                // one, for example from 0 to 1 on the first skip; both edits share one editor, so
                // apply saves them together in the background.
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user_profile_data", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("is_logged", Consts.LOGGED_ANONYMOUSLY);
                int regAlertCounter = sharedPreferences.getInt("regAlertCounter",0);
                regAlertCounter++;
                editor.putInt("regAlertCounter",regAlertCounter);
                editor.apply();
                // Turns the period alarm switch on with a two-day lead before the calendar opens.
                NotificationsUtil.resetPeriodNotificationDataToPrefs(getActivity());
                ((MainActivity) getActivity()).openCalendarView(true);
                break;
            case R.id.language_edit_text:
                // The dialog exists only after defineLanguageNumberPickerAndAlertDialog has run in
                // onCreateView.
                languagesAlertDialog.show();
                break;

        }
    }
    private void defineLanguageNumberPickerAndAlertDialog(View view) {
        // Only the first seven names are copied, to match the picker's 0..6 range, so the resource
        // array must hold at least seven entries.
        languagesArray = new String[7];
        // Codes are loaded before the preference read so that getIndexOfCurrentLanguage can search
        // them for the default.
        languagesArrayCodes = getActivity().getResources().getStringArray(R.array.languages_array_codes);
        for (int i=0;i<=6;i++) {
            languagesArray[i]=getActivity().getResources().getStringArray(R.array.languages_array)[i];
        }
        languageValueFromPrefs = sp.getInt(Consts.LANG_VALUE_PREFS, getIndexOfCurrentLanguage());
        languageEditText = (TextView) view.findViewById(R.id.language_edit_text);
        languageEditText.setOnClickListener(this);
        languageEditText.setText(representLanguageValueInString(languageValueFromPrefs));
        languageEditText.invalidate();

        // The root of the number_picker_dialog layout is cast to NumberPicker and inflated without
        // a parent, because the dialog becomes its parent through setView.
        languageNumberPicker = (NumberPicker) ((LayoutInflater) getActivity().getSystemService(getActivity
                ().LAYOUT_INFLATER_SERVICE)).inflate(R.layout.number_picker_dialog, null);
        languageNumberPicker.setMinValue(0);
        languageNumberPicker.setMaxValue(6);
        // Blocking descendant focus keeps the picker's inner text field from taking focus and
        // opening the keyboard, so values change only by scrolling.
        languageNumberPicker.setDescendantFocusability(NumberPicker
                .FOCUS_BLOCK_DESCENDANTS);
        languageNumberPicker.setValue(languageValueFromPrefs);
        // Without wrapping, scrolling stops at the first and last language instead of looping.
        languageNumberPicker.setWrapSelectorWheel(false);
        // setDisplayedValues needs at least max - min + 1 = 7 strings, which languagesArray
        // supplies.
        languageNumberPicker.setDisplayedValues(languagesArray);

        languagesAlertBuilder = new AlertDialog.Builder(getActivity());
        languagesAlertBuilder.setTitle(getActivity().getResources().getString(R.string.settings_tab_settings_language_alert_dialog));
        languagesAlertBuilder.setView(languageNumberPicker);
        languagesAlertBuilder.setPositiveButton(R.string.alert_dialog_ok_text,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For example, picking 2 stores index 2 and the code
                        // languagesArrayCodes[2], and sets the label to languagesArray[2].
                        Settings settings = Settings.getInstance(getActivity());
                        settings.setLanguageValueFromPrefs(languageNumberPicker.getValue());
                        settings.setLanguageValueCode(languagesArrayCodes[languageNumberPicker.getValue()]);
                        languageEditText.setText(representLanguageValueInString(languageNumberPicker.getValue()));
                        setLocale(languagesArrayCodes[languageNumberPicker.getValue()]);
                        Toast.makeText(getActivity(),R.string.language_changed,Toast.LENGTH_SHORT).show();
                    }
                }).setNegativeButton(R.string.alert_dialog_cancel_text,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        languagesAlertDialog = languagesAlertBuilder.create();
    }
    /**
     * value must lie within 0..6, the bounds of languagesArray.
     */
    private String representLanguageValueInString(int value) {
        return languagesArray[value];
    }

    /**
     * Builds a Locale from the language code alone, with no country, and writes it into the
     * current resources configuration; strings loaded after this use the new locale.
     */
    private void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);

        // reopen this screen so it shows the new language
        ((MainActivity) getActivity()).openSignInMethodsFragment();
    }
    /**
     * Compares the device's default language code with each code in order and returns the first
     * match; if nothing matches, index 0 is the default.
     */
    private int getIndexOfCurrentLanguage() {
        String lang = Locale.getDefault().getLanguage();
        for (int i = 0; i < languagesArrayCodes.length; i++)
            if (languagesArrayCodes[i].equals(lang)) {
                return i;
            }
        return 0;
    }

}

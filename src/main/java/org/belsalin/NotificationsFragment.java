/*
 * Notification settings screen with two reminder switches, one for the period and one for
 * ovulation. Each switch is paired with a tappable row showing a day count and with a dialog
 * holding a 1-to-7 number picker. onCreateView binds the views, builds both dialogs, then loads
 * the stored flags and counts from the "utils" preferences with the switch listener detached.
 * Turning a switch on stores true and opens its picker. OK stores the count, reschedules through
 * NotificationsUtil and reveals the row, while cancelling with the row still hidden turns the
 * switch back off. Turning a switch off stores false, hides the row and refreshes notifications.
 */
package org.belsalin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import org.pelrirel.period28.R;
import org.pelrirel.period28.SettingsTabFragment;
import org.utils.LogUtils;
import org.utils.NotificationsUtil;

public class NotificationsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Mirrors the stored on/off flags. They are loaded in setupLayout and updated in
     * onCheckedChanged alongside the preference write.
     */
    private boolean isMenstruationAlarmOn;
    private boolean isOvulationAlarmOn;
    private Switch menstruationSwitch;
    private Switch ovulationSwitch;
    /**
     * The rows hold the day-count text and can be tapped. Their visibility is the marker the
     * cancel listeners test to tell whether a value has been confirmed since the switch went on.
     */
    private RelativeLayout menstruationLayout;
    private RelativeLayout ovulationLayout;
    private TextView menstruationDaysBefore;
    private TextView ovulationDaysBefore;
    /**
     * Each picker is the content view of its dialog. Both are built once per view creation, so a
     * picker keeps its last value between showings.
     */
    private NumberPicker periodNumberPicker;
    private NumberPicker ovulationNumberPicker;
    /**
     * Created once in onCreateView and reused. A dialog opens either by switching on, through
     * showPickerDialog, or by tapping its visible row.
     */
    private AlertDialog periodAlertDialog;
    private AlertDialog ovulationAlertDialog;

    /**OVULATION_PICKER MAX AND MIN VALUES*/
    public static final int OVULATION_PICKER_MAX_VALUE = 7;
    public static final int OVULATION_PICKER_MIN_VALUE = 1;
    /**
     * PERIOD_PICKER MAX AND MIN VALUES
     */
    private static final int PERIOD_PICKER_MAX_VALUE = 7;
    /**
     * Both minimums are 1, which buildDisplayValues depends on to fill every label slot starting
     * at index 0.
     */
    private static final int PERIOD_PICKER_MIN_VALUE = 1;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.settings_tab_notifications, container, false);

        // setViews assigns the switches, rows and text views that the later steps write to, so it
        // must run first. setupLayout detaches the switch listener while loading, so no dialog
        // opens during setup.
        setViews(view);
        definePeriodNumberPickerAndAlertDialog();
        defineOvulationNumberPickerAndAlertDialog();
        setupLayout(getActivity());

        return view;
    }

    private void setViews(View view) {
        LogUtils.LOGD("setViews ");
        // Three typefaces are loaded from assets on each view creation: narrow bold for the
        // header, serif bold italic for the titles, and serif italic for the day-count and
        // description texts.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PT_Sans-Narrow-Web-Bold.ttf");
        Typeface italicBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PT_Serif-Web-BoldItalic.ttf");
        Typeface italic = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PT_Serif-Web-Italic.ttf");
        RelativeLayout header = (RelativeLayout) view.findViewById(R.id.notifications_header_layout);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // This screen sits directly under SettingsTabFragment, so a single
               // getParentFragment reaches it. Tapping the header returns to the settings list.
               SettingsTabFragment parent = ((SettingsTabFragment) getParentFragment());
                parent.loadListViewFragment();
            }
        });
        TextView headerTV = (TextView) header.findViewById(R.id.notification_text);
        headerTV.setTypeface(tf);

        TextView menstruationText = (TextView) view.findViewById(R.id.menstruationText);
        menstruationText.setTypeface(italicBold);
        menstruationSwitch = (Switch) view.findViewById(R.id.menstruation_switch);
        menstruationLayout = (RelativeLayout) view.findViewById(R.id.menstruationNotification);
        //set click listener on entire item
        menstruationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping a visible row reopens the picker to change the count. Because the row is
                // visible, cancelling here leaves the switch on.
                periodAlertDialog.show();
            }
        });
        menstruationDaysBefore = (TextView) menstruationLayout.findViewById(R.id.leftedMenstruationDays);
        menstruationDaysBefore.setTypeface(italic);


        TextView ovulationText = (TextView) view.findViewById(R.id.ovulationText);
        ovulationText.setTypeface(italicBold);
        ovulationSwitch = (Switch) view.findViewById(R.id.ovulation_switch);
        ovulationLayout = (RelativeLayout) view.findViewById(R.id.ovulationNotification);
        //set click listener on entire item
        ovulationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ovulationAlertDialog.show();
            }
        });
        ovulationDaysBefore = (TextView) ovulationLayout.findViewById(R.id.leftedOvulationDays);
        ovulationDaysBefore.setTypeface(italic);

        TextView menstruationWhen = (TextView) view.findViewById(R.id.menstruationWhen);
        menstruationWhen.setTypeface(italic);
        TextView ovulationWhen = (TextView) view.findViewById(R.id.ovulationWhen);
        ovulationWhen.setTypeface(italic);

    }

    /**
     * Setup the layout with the settings that are saved in SharedPreferences
     *
     * @param context
     */
    private void setupLayout(Context context) {
        // When nothing is stored yet, both alarms default to off and the count defaults to 1, the
        // picker minimum.
        SharedPreferences preferences = context.getSharedPreferences("utils", Context.MODE_PRIVATE);
        isMenstruationAlarmOn = preferences.getBoolean("isMenstruationAlarmOn", false);
        int selectedPeriodDays = preferences.getInt("notificationSelectedPeriodDays", 1);
        isOvulationAlarmOn = preferences.getBoolean("isOvulationAlarmOn", false);
        int selectedOvulationDays = preferences.getInt("notificationSelectedOvulationDays", 1);
        //disable the change listener
        menstruationSwitch.setOnCheckedChangeListener(null);

        // The listener is detached so that setChecked(true) below does not run onCheckedChanged,
        // which would rewrite the flag and pop the picker on every screen open. The text is set
        // even when the row will be hidden, so it is ready once OK reveals it.
        menstruationDaysBefore.setText(managePlurals(selectedPeriodDays));
        //settings the switch to the same state as settings
        menstruationSwitch.setChecked(isMenstruationAlarmOn);
        // hide the layout if the switch is down
        if (!isMenstruationAlarmOn) {
            // Rows are only ever hidden here, never shown. Their starting visibility comes from
            // the layout, and a GONE row is what marks an unconfirmed switch in the cancel
            // listeners.
            menstruationLayout.setVisibility(View.GONE);
        }
        // Tints the thumb and track to match the loaded state, since no listener call will do it
        // while detached.
        updateSwitchDrawables(menstruationSwitch, isMenstruationAlarmOn);
        //enable again the listener now that the data is loaded
        menstruationSwitch.setOnCheckedChangeListener(this);

        // Ovulation follows the same sequence: detach, fill the text, set the state, hide the row
        // if off, tint, reattach.
        ovulationSwitch.setOnCheckedChangeListener(null);

        ovulationDaysBefore.setText(managePlurals(selectedOvulationDays));
        //settings the switch to the same state as settings
        ovulationSwitch.setChecked(isOvulationAlarmOn);
        // hide the layout if the switch is down
        if (!isOvulationAlarmOn) {
            ovulationLayout.setVisibility(View.GONE);
        }
        updateSwitchDrawables(ovulationSwitch, isOvulationAlarmOn);
        //enable again the listener now that the data is loaded
        ovulationSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * The picker starts at the stored day count. OK saves it and reschedules; Cancel, back or a
     * tap outside reverts a switch that was just turned on.
     */
    private void definePeriodNumberPickerAndAlertDialog() {
        // The stored count is read once here to seed the picker. Each later OK updates the picker
        // and the preference together, so the two stay in step.
        final SharedPreferences sp = getActivity().getSharedPreferences("utils", Context.MODE_PRIVATE);
        int selectedPeriodDays = sp.getInt("notificationSelectedPeriodDays", 1);
        // Produces labels "1" to "7" at indices 0 to 6, one per picker value.
        String[] displayValues = buildDisplayValues(PERIOD_PICKER_MIN_VALUE, PERIOD_PICKER_MAX_VALUE);
        periodNumberPicker = setupNumberPicker(PERIOD_PICKER_MIN_VALUE, PERIOD_PICKER_MAX_VALUE, selectedPeriodDays, displayValues);

        // Creating an AlertDialog, that contains numberpicker to allow user to select another value
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        alertBuilder.setView(periodNumberPicker);
        alertBuilder.setPositiveButton(R.string.alert_dialog_ok_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int value = periodNumberPicker.getValue();
                //save the selected value of periods notifications
                SharedPreferences.Editor editor = sp.edit();
                // Stored before rescheduling, so the new count is already saved when
                // NotificationsUtil is called.
                editor.putInt("notificationSelectedPeriodDays", value);
                editor.apply();

                //create next period notification
                NotificationsUtil.setFuturePeriodsNotifications(getActivity().getApplicationContext());
                // Making the row visible marks the value as confirmed, so a later cancel of this
                // dialog keeps the switch on.
                menstruationLayout.setVisibility(View.VISIBLE);
                // display plurals
                menstruationDaysBefore.setText(managePlurals(value));
            }

        }).setNegativeButton(R.string.alert_dialog_cancel_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Uses cancel() rather than dismiss() so the Cancel button runs the same
                // OnCancelListener as the back key and a tap outside.
                dialog.cancel();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancel, the back key and a tap outside all land here. A hidden row means the
                // dialog was opened by turning the switch on, so it is turned back off. With the
                // listener attached, that also stores false.
                if (menstruationLayout.getVisibility() != View.VISIBLE) {
                    // The re-entered onCheckedChanged also hides the row, tints the switch gray
                    // and refreshes notifications.
                    menstruationSwitch.setChecked(false);
                    menstruationLayout.setVisibility(View.GONE);
                }
            }
        });
        periodAlertDialog = alertBuilder.create();
    }

    /**
     * Same flow as the period dialog, using the ovulation keys, picker and row. OK reschedules
     * through setFutureOvulationNotifications with the activity as context.
     */
    private void defineOvulationNumberPickerAndAlertDialog() {
        final SharedPreferences sp = getActivity().getSharedPreferences("utils", Context.MODE_PRIVATE);
        int selectedOvulationDays = sp.getInt("notificationSelectedOvulationDays", 1);
        //create number picker
        String[] displayedValues = buildDisplayValues(OVULATION_PICKER_MIN_VALUE, OVULATION_PICKER_MAX_VALUE);
        ovulationNumberPicker = setupNumberPicker(OVULATION_PICKER_MIN_VALUE, OVULATION_PICKER_MAX_VALUE, selectedOvulationDays, displayedValues);

        // Creating an AlertDialog, that contains numberpicker to allow user to select another value
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        alertBuilder.setView(ovulationNumberPicker);
        alertBuilder.setPositiveButton(R.string.alert_dialog_ok_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int value = ovulationNumberPicker.getValue();
                //save the selected value of ovulation notifications
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("notificationSelectedOvulationDays", value);
                editor.apply();

                NotificationsUtil.setFutureOvulationNotifications(getActivity());
                // A visible row marks the count as confirmed for the cancel listener below.
                ovulationLayout.setVisibility(View.VISIBLE);
                // display plurals
                ovulationDaysBefore.setText(managePlurals(value));
            }
        }).setNegativeButton(R.string.alert_dialog_cancel_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A hidden row means the switch was just turned on without confirming a value, so
                // Cancel, the back key or a tap outside turns it back off.
                if (ovulationLayout.getVisibility() != View.VISIBLE) {
                    // Re-enters onCheckedChanged, which stores false, hides the row, tints the
                    // switch gray and refreshes notifications.
                    ovulationSwitch.setChecked(false);
                    ovulationLayout.setVisibility(View.GONE);
                }
            }
        });
        ovulationAlertDialog = alertBuilder.create();
    }

    /**
     * Places the label for value i at index i - 1, so the array has max slots. With min 1 and max
     * 7 that gives "1" through "7". A min of 0 or less returns an empty array instead.
     */
    private String[] buildDisplayValues(int min, int max) {

        String[] displayedValues = null;
        if (min <= 0) {
            displayedValues = new String[0];
        } else {
            displayedValues = new String[max];
            for (int i = min; i <= max; i++) {
                displayedValues[i - 1] = String.valueOf(i);
            }
        }
        return displayedValues;
    }

    /**
     * Builds one picker over min..max that starts at setvalue and shows displayedValues as its
     * labels. It is inflated with no parent because the dialog builder adopts it as its view.
     */
    private NumberPicker setupNumberPicker(int min, int max, int setvalue, String[] displayedValues) {
        /**
         * Create a new number picker object, and set All necessary parameters
         */
        NumberPicker picker = (NumberPicker) ((LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.number_picker_dialog, null);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // Blocks focus on the picker's inner text field, so values change only by scrolling, not
        // typing.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setValue(setvalue);
        // Scrolling stops at the ends, with no wrap from 7 back to 1.
        picker.setWrapSelectorWheel(false);
        picker.setDisplayedValues(displayedValues);

        return picker;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Writes to the same "utils" file that setupLayout reads, so the switch state survives the
        // next screen creation.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("utils",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Only the two switches register this listener, both of them in setupLayout.
        switch (buttonView.getId()) {
            case R.id.menstruation_switch:
                editor.putBoolean("isMenstruationAlarmOn", isChecked);
                isMenstruationAlarmOn = isChecked;
                // Switching on stores true immediately, before any count is confirmed. The
                // dialog's cancel path switches it back off if the user backs out.
                handleCheckChange(periodAlertDialog, menstruationLayout, menstruationSwitch, isChecked);
                break;
            case R.id.ovulation_switch:
                editor.putBoolean("isOvulationAlarmOn", isChecked);
                isOvulationAlarmOn = isChecked;
                handleCheckChange(ovulationAlertDialog, ovulationLayout, ovulationSwitch, isChecked);
                break;
        }
        // A single apply covers whichever flag was written.
        editor.apply();
        // Switching on does not refresh here, because the dialog's OK reschedules instead.
        // Switching off, including the revert from a cancelled dialog, does refresh.
        if (!isChecked) {
            // cancels the alarm of the reminder switched off
            NotificationsUtil.refreshNotifications(getActivity());
        }
    }

    /**
     * Switching on opens the picker and leaves the row as it is, hidden until OK. Switching off
     * hides the row. The tint follows the new state either way.
     */
    private void handleCheckChange(AlertDialog dialogToShow, View layoutToHide, Switch switchButton, boolean isChecked) {
        if (isChecked) {
            showPickerDialog(dialogToShow);

        } else {
            layoutToHide.setVisibility(View.GONE); //Prevent viewing Text Info
        }
        updateSwitchDrawables(switchButton, isChecked);
    }

    /**
     * The dialog's buttons exist only after show(), so recoloring them to the app blue must come
     * after it.
     */
    private void showPickerDialog(AlertDialog pickerDialog) {
        if (pickerDialog != null) {
            pickerDialog.show();

            pickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources()
                    .getColor(R.color.application_blue));
            pickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources()
                    .getColor(R.color.application_blue));
        }
    }

    /**
     * SRC_ATOP keeps the drawables' shapes and replaces their colors: a blue thumb and
     * half-transparent blue track when on, grays when off. A null switch is ignored.
     */
    private void updateSwitchDrawables(Switch notificationsSwitch, boolean enabled) {
        if (notificationsSwitch != null) {
            if (enabled) {
                notificationsSwitch.getThumbDrawable().setColorFilter(getResources().getColor(R.color.application_blue), PorterDuff.Mode.SRC_ATOP);
                notificationsSwitch.getTrackDrawable().setColorFilter(getResources().getColor(R.color.application_blue_half_transp), PorterDuff.Mode.SRC_ATOP);
            } else {
                notificationsSwitch.getThumbDrawable().setColorFilter(getResources().getColor(R.color.light_light_light_dark_gray), PorterDuff.Mode.SRC_ATOP);
                notificationsSwitch.getTrackDrawable().setColorFilter(getResources().getColor(R.color.dark_light_gray), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * This method is used to get right plural values.
     * @param days
     */
    private String managePlurals(int days) {
        // The count selects the plural form and is also passed as the format argument, so the
        // chosen form can print the number. Which forms exist depends on the locale's plural
        // rules.
        return getResources().getQuantityString(R.plurals.notification_text_plurals, days, days);
    }
}

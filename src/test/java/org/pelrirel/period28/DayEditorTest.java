/*
 * Tests for the day editor, built on the AppTest helpers. Each test opens a day, taps labelled
 * toggles, ticks symptom checkboxes or types text, and then reads the stored Day back from
 * MainDatasource through savedToday. A restart followed by reopening the day checks that the
 * screen rebuilds from stored state. checked and tick find a control by its visible label, so they
 * depend on the label texts in the layout.
 */
package org.pelrirel.period28;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.zenvatro.MainDatasource;
import org.zenvatro.Settings;

public class DayEditorTest extends AppTest {

    private Day savedToday() {
        // Looks up today's stored record by its timestamp in milliseconds.
        return MainDatasource.getInstance(app()).getUserFilledMonthsDataDayByTimeStamp(millis(today()));
    }

    private boolean checked(String label) {
        // A label either is a ToggleButton itself, or sits in a row whose check_box_item holds the
        // state.
        View view = find(activity.getWindow().getDecorView(), label);
        if (view instanceof ToggleButton) {
            return ((ToggleButton) view).isChecked();
        }
        return ((CheckBox) ((ViewGroup) view.getParent()).findViewById(R.id.check_box_item)).isChecked();
    }

    private void tick(String symptom) {
        ((ViewGroup) find(activity.getWindow().getDecorView(), symptom).getParent())
                .findViewById(R.id.check_box_item).performClick();
        idle();
    }

    @Test
    public void everySectionSavesTheDay() {
        guestWithBleeding(today().minusDays(40), 1);
        start();
        assertTrue(openDay(today()).isVisible());

        tap("Normal");
        // Tapping a bleeding option saves at once, before the save button is pressed.
        assertEquals(Consts.BLEEDING_NORMAL, savedToday().getBleeding());
        tap("Sex");
        click(R.id.ovulation_toggle_button);
        tick("Headache");
        tap("Calm");
        ((EditText) view(R.id.noteEditText)).setText("cramps");
        click(R.id.saveButton);

        Day day = savedToday();
        assertEquals(Consts.BLEEDING_NORMAL, day.getBleeding());
        // A day the user edited is flagged with 1.
        assertEquals(1, day.getIsUserClick());
        assertEquals(1, day.getSex());
        // The ovulation toggle is stored as 2 in this field.
        assertEquals(2, day.getIsStartDayOvulation());
        assertEquals(1, day.getHeadache());
        // Symptoms left unticked stay 0.
        assertEquals(0, day.getAcne());
        assertEquals(1, day.getCalm());
        assertEquals("cramps", day.getNote());
        // The saved day is also queued for syncing with the server.
        assertTrue(MainDatasource.getInstance(app()).getDaysToCacheForSyncWithServer().contains(day));

        restart();
        openDay(today());
        // After the restart the screen is rebuilt from storage: the ticked items are checked and
        // the others are not.
        assertTrue(checked("Normal") && checked("Sex") && checked("Headache") && checked("Calm"));
        assertTrue(!checked("Weak") && !checked("Pill") && !checked("Acne") && !checked("Happy"));
        assertTrue(((ToggleButton) view(R.id.ovulation_toggle_button)).isChecked());
        assertEquals("cramps", text(R.id.noteEditText));
    }

    @Test
    public void aSymptomThenBleedingKeepsBoth() {
        guestWithBleeding(today().minusDays(40), 1);
        start();
        openDay(today());

        tick("Acne");
        // Tapping a bleeding option after ticking a symptom must not overwrite the symptom.
        tap("Heavy");

        assertEquals(1, savedToday().getAcne());
        assertEquals(Consts.BLEEDING_HEAVY, savedToday().getBleeding());
    }

    @Test
    public void weightOutside30To150IsRefused() {
        start();
        click(R.id.without_registration);
        openDay(today());
        EditText weight = (EditText) view(R.id.kilogramsEditText);

        weight.setText("62");
        // Done commits the value. The field is then reformatted with one decimal and a unit.
        weight.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals("62.0 kg", weight.getText().toString());
        assertEquals(62.0f, savedToday().getWeight(), 0.001);

        // 151 is above the limit, so the field and the stored weight both stay at 62 and a toast
        // explains why.
        weight.setText("151");
        weight.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(activity.getString(R.string.weight_validation_message), ShadowToast.getTextOfLatestToast());
        assertEquals("62.0 kg", weight.getText().toString());
        assertEquals(62.0f, savedToday().getWeight(), 0.001);

        // 30 is accepted, so the lower limit is inclusive.
        weight.setText("30");
        weight.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(30.0f, savedToday().getWeight(), 0.001);

        // saved by a toggle, without Done
        weight.setText("200");
        // Tapping a toggle saves the day while 200 is still typed. The invalid weight is not
        // stored, and the value stays 30.
        tap("Sex");
        assertEquals(30.0f, savedToday().getWeight(), 0.001);
    }

    @Test
    public void aHiddenEmotionShiftsNoOther() {
        // Hides the happy button through the buttonsToShow preference before the editor is built.
        app().getSharedPreferences("buttonsToShow", 0).edit().putBoolean("happyToggBtn", false).commit();
        start();
        click(R.id.without_registration);
        openDay(today());

        tap("Calm");
        // Calm is stored in its own field and Bored stays 0, so hiding Happy does not change which
        // field a tapped label sets.
        assertEquals(1, savedToday().getCalm());
        assertEquals(0, savedToday().getBored());
        restart();
        openDay(today());
        assertTrue(checked("Calm") && !checked("Bored"));
    }

    @Test
    public void collapsedAndHiddenSectionsStaySo() {
        // Mood setting 1 makes the editor open with the emotions section gone.
        Settings.getInstance(app()).setMood(1);
        start();
        click(R.id.without_registration);
        openDay(today());
        assertEquals(View.GONE, view(R.id.emotions_layout).getVisibility());
        View symptoms = view(R.id.symptomsGridView);
        assertTrue(symptoms.isShown());

        // Collapsing the symptoms section hides its grid; the restart below checks that this state
        // persists.
        view(R.id.symptoms_layout).findViewById(R.id.collapseLayout).performClick();
        idle();
        assertEquals(View.GONE, symptoms.getVisibility());

        restart();
        openDay(today());
        assertEquals(View.GONE, view(R.id.symptomsGridView).getVisibility());
        assertEquals(View.GONE, view(R.id.emotions_layout).getVisibility());
    }

    @Test
    public void backShowsTheEditOnTheCalendar() {
        start();
        click(R.id.without_registration);
        assertEquals(activity.getString(R.string.unknown_days), text(R.id.daysUntilNextBleedingTextView));
        openDay(today());
        tap("Normal");

        // Back hides the day fragment and returns to the calendar, which must already show the
        // edit.
        activity.onBackPressed();
        idle();

        assertTrue(tabs().getDayEventsFragment().isHidden());
        assertTrue(view(R.id.calendar_gridview).isShown());
        assertEquals(R.drawable.normal, icon(today()));
        // A period recorded today gives a countdown of 28 days.
        assertEquals(days(28), text(R.id.daysUntilNextBleedingTextView));
    }
}

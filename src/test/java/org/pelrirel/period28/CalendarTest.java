/*
 * Robolectric UI tests for the calendar screen, built on the helpers inherited from AppTest. Each
 * test seeds guest bleeding records or enters as a guest, then starts the app. It moves between
 * months with the arrows or with synthetic swipes and checks the month title, cell icons and
 * backgrounds, and the countdown texts. Tests that edit a day open it, change it, then press back
 * and idle before reading the calendar again, so the calendar shows the edit.
 */
package org.pelrirel.period28;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import hirondelle.date4j.DateTime;

import java.util.Date;

import org.junit.Test;
import org.zenvatro.MainDatasource;
import org.zenvatro.Utilities;

public class CalendarTest extends AppTest {

    /** Moves by the arrows until the month of day shows. */
    private void showMonthOf(DateTime day) {
        // The target month string is built once, but the datasource's currentDisplayedMonth is
        // read again on every pass. The direction is therefore chosen from where the calendar is
        // now.
        String month = Utilities.monthStringFromDate(new Date(millis(day)));
        // The loop stops as soon as the title matches and makes at most three clicks. If three
        // clicks do not reach the month, the final assert fails.
        for (int i = 0; i < 3 && !text(R.id.calendar_month_year_textview).equals(monthTitle(day)); i++) {
            // The direction comes from a plain string comparison of the two month strings: a
            // target greater than the displayed month means clicking the right arrow.
            boolean later = month.compareTo(MainDatasource.getInstance(app()).currentDisplayedMonth) > 0;
            click(later ? R.id.calendar_right_arrow : R.id.calendar_left_arrow);
        }
        assertEquals(monthTitle(day), text(R.id.calendar_month_year_textview));
    }

    private void swipe(float fromX, float toX) {
        // All three events share one down time, with event times 0, 50 and 100 ms later. The y
        // position stays at 100, so only x changes.
        long time = SystemClock.uptimeMillis();
        GridView grid = grid();
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        // A MOVE at the midpoint sits between DOWN and UP, so the gesture is a drag rather than a
        // bare tap.
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, toX, 100, 0));
        // Idling runs whatever the gesture posted before the caller reads the title. For example,
        // swipe(600, 100) is a leftward drag, and the test below expects it to advance one month.
        idle();
    }

    @Test
    public void guestEntryOpensThisMonthsCalendar() {
        start();
        // Enters as a guest, with no records.
        click(R.id.without_registration);

        assertNotNull(tabs());
        assertEquals(monthTitle(today()), text(R.id.calendar_month_year_textview));
        // With nothing recorded, the bleeding countdown shows the unknown-days text.
        assertEquals(activity.getString(R.string.unknown_days), text(R.id.daysUntilNextBleedingTextView));
        // Today's cell may carry either of two frame drawables, and both are accepted.
        int todayFrame = resourceOf(cell(today()).getBackground());
        assertTrue(todayFrame == R.drawable.green_frame_stroke_white_bg
                || todayFrame == R.drawable.weekend_solid_shape_today_bg);
        // Monday first: columns 5 and 6 are the weekend
        GridView grid = grid();
        // Positions 7 to 13 are the second row, one full week, so column equals position minus 7.
        for (int column = 0; column < 7; column++) {
            View cell = grid.getChildAt(7 + column);
            // Today is skipped because it has its own frame, checked above.
            if (!today().equals(grid.getItemAtPosition(7 + column))) {
                assertEquals(column >= 5 ? R.drawable.weekend_solid_shape_bg : R.drawable.white_solid_shape,
                        resourceOf(cell.getBackground()));
            }
        }
        // The counter is 1 after the first start and 2 after the restart, so each start adds one.
        assertEquals(1, activity.getSharedPreferences("user_profile_data", 0).getInt("regAlertCounter", 0));

        restart();
        assertNotNull(tabs());
        assertEquals(2, activity.getSharedPreferences("user_profile_data", 0).getInt("regAlertCounter", 0));

        // a rotation
        activity = controller.recreate().get();
        idle();
        assertEquals(monthTitle(today()), text(R.id.calendar_month_year_textview));
    }

    @Test
    public void recordedDaysShowIconsPredictionsAndCountdowns() {
        DateTime periodStart = today().minusDays(10);
        // The period starts 10 days ago and is recorded for 5 days.
        guestWithBleeding(periodStart, 5);
        start();

        // 28 - 10 = 18 days until the next predicted bleeding at periodStart + 28.
        assertEquals(days(18), text(R.id.daysUntilNextBleedingTextView));
        // Ovulation falls at periodStart + 12, which is today + 2.
        assertEquals(days(2), text(R.id.daysUntilNextOvulationTextView));

        showMonthOf(periodStart.plusDays(4));
        // Day five of the recorded period shows the normal-bleeding icon.
        assertEquals(R.drawable.normal, icon(periodStart.plusDays(4)));
        showMonthOf(periodStart.plusDays(13));
        assertEquals(R.drawable.ovulation_prediction, icon(periodStart.plusDays(13)));
        showMonthOf(periodStart.plusDays(28));
        // The first predicted period starts at periodStart + 28.
        assertEquals(R.drawable.period_prediction, icon(periodStart.plusDays(28)));
        // Day +33 is past the five predicted days (+28 to +32), so no icon is expected.
        assertEquals(0, icon(periodStart.plusDays(33)));
        showMonthOf(periodStart.plusDays(56));
        // The second cycle's prediction starts 56 days after the recorded start.
        assertEquals(R.drawable.period_prediction, icon(periodStart.plusDays(56)));
    }

    @Test
    public void aPredictionIntoTheNextMonthKeepsItsLastDay() {
        // The first day of next month; FirstDay overflow moves a date that doesn't exist to the
        // first of the following month.
        DateTime nextFirst = today().getStartOfMonth().plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.FirstDay);
        // the five predicted days run from two days before the 1st to the 3rd
        guestWithBleeding(nextFirst.minusDays(2 + 28), 1);
        start();

        showMonthOf(nextFirst);
        // nextFirst + 2 is the last of the five predicted days.
        assertEquals(R.drawable.period_prediction, icon(nextFirst.plusDays(2)));
    }

    @Test
    public void aNoteOnAPredictedDayKeepsNoPrediction() {
        guestWithBleeding(today(), 1);
        start();
        // The predicted start, 28 days after a period recorded today.
        DateTime predicted = today().plusDays(28);
        showMonthOf(predicted);
        // Only a note is saved on the predicted day.
        openDay(predicted);
        ((EditText) view(R.id.noteEditText)).setText("note");
        click(R.id.saveButton);
        activity.onBackPressed();
        idle();

        // the recorded period is cleared
        showMonthOf(today());
        openDay(today());
        // Tapping Normal again on today's recorded day.
        tap("Normal");
        activity.onBackPressed();
        idle();

        assertEquals(activity.getString(R.string.unknown_days), text(R.id.daysUntilNextBleedingTextView));
        showMonthOf(predicted);
        // With no period left, the day that holds only a note shows no icon.
        assertEquals(0, icon(predicted));
    }

    @Test
    public void anOvulationLastMonthKeepsItsFertileDaysThisMonth() {
        DateTime first = today().getStartOfMonth();
        // A one-day period 10 days before the 1st, then ovulation marked on the last day of the
        // previous month.
        guestWithBleeding(first.minusDays(10), 1);
        start();
        showMonthOf(first.minusDays(1));
        openDay(first.minusDays(1));
        click(R.id.ovulation_toggle_button);
        activity.onBackPressed();
        idle();

        // fertile two days either side of the ovulation, not the predicted days from the 3rd on
        showMonthOf(first);
        assertEquals(R.drawable.ovulation_lighter, icon(first));
    }

    @Test
    public void countdownsStayAfterAnEditTwoMonthsBack() {
        start();
        click(R.id.without_registration);
        // Day 15 of the month two months back.
        DateTime recorded = today().getStartOfMonth().minus(0, 2, 0, 0, 0, 0, 0, DateTime.DayOverflow.FirstDay)
                .plusDays(14);
        showMonthOf(recorded);
        openDay(recorded);
        tap("Normal");
        activity.onBackPressed();
        idle();

        // the first predicted day from today on: predictions start every 28 days and last 5
        DateTime next = recorded.plusDays(28);
        // Steps 28 days at a time until the five-day window next to next + 4 is not wholly before
        // today. For example, if recorded is 70 days ago, +28 ends at +32 and +56 ends at +60,
        // both before today, so next = +84.
        while (next.plusDays(4).lt(today())) {
            next = next.plusDays(28);
        }
        // Inside the window the countdown is 0; otherwise it is the day count to next. In the
        // example above that is 84 - 70 = 14.
        int daysLeft = next.lt(today()) ? 0 : today().numDaysFrom(next);
        assertEquals(days(daysLeft), text(R.id.daysUntilNextBleedingTextView));
    }

    @Test
    public void monthsChangeByArrowsAndBySwipes() {
        guestWithBleeding(today().minusDays(3), 1);
        start();
        DateTime nextMonth = today().getStartOfMonth().plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.FirstDay);
        DateTime previousMonth = today().getStartOfMonth().minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.FirstDay);

        // One click right, then two clicks left, lands one month before the current one.
        click(R.id.calendar_right_arrow);
        assertEquals(monthTitle(nextMonth), text(R.id.calendar_month_year_textview));
        click(R.id.calendar_left_arrow);
        click(R.id.calendar_left_arrow);
        assertEquals(monthTitle(previousMonth), text(R.id.calendar_month_year_textview));

        // A leftward drag advances one month; the rightward drag below goes back one.
        swipe(600, 100);
        assertEquals(monthTitle(today()), text(R.id.calendar_month_year_textview));
        swipe(600, 100);
        assertEquals(monthTitle(nextMonth), text(R.id.calendar_month_year_textview));
        swipe(100, 600);
        assertEquals(monthTitle(today()), text(R.id.calendar_month_year_textview));
        // After returning to the current month, today's cell can be found again.
        assertTrue(cell(today()) != null);
    }
}

/*
 * A value pair of a period start time in epoch milliseconds and its length in days, built by
 * HistoryFragment and formatted into rows by HistoryListAdapter.
 */
package org.welmevel;

public class History {

    private long date;
    private long daysDuration;

    public History(long date, long daysDuration) {
        super();
        this.date = date;
        this.daysDuration = daysDuration;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getDaysDuration() {
        return daysDuration;
    }

    public void setDaysDuration(int daysDuration) {
        this.daysDuration = daysDuration;
    }


}

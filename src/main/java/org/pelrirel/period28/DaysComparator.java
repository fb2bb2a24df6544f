/*
 * Sorts Day objects by ascending timestamp, returning -1, 0 or 1 to avoid subtraction overflow.
 */
package org.pelrirel.period28;

import java.util.Comparator;

public class DaysComparator implements Comparator<Day> {
    
    @Override
    public int compare(Day lhs, Day rhs) {
        //ascending order
        return lhs.getDate() < rhs.getDate() ? -1 : lhs.getDate() > rhs.getDate() ? 1 : 0;

    }
}

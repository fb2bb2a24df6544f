/*
 * Declares one no-argument callback, reloadCalendarView, for implementers to supply.
 */
package org.Taldevex;

public interface IVisitor {
    void reloadCalendarView();
}

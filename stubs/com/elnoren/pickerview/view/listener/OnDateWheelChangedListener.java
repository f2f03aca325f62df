// Stand-in for the repackaged picker library com.elnoren.pickerview (not served anywhere).
package com.elnoren.pickerview.view.listener;

/**
 * Told as each wheel of a date picker scrolls to a new value (month 1-12).
 */
public interface OnDateWheelChangedListener {
    void onYearChanged(int date);

    void onMonthChanged(int date);

    void onDayChanged(int date);
}

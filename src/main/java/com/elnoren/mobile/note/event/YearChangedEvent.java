package com.elnoren.mobile.note.event;

/**
 * The year filter of the dynamic search changed.
 */
public class YearChangedEvent {
    /**
     * The newly chosen year of the dynamic search filter.
     */
    private int year;

    public YearChangedEvent(int year) {
        this.year = year;
    }

    public int getYear() {
        return year;
    }
}

package com.elnoren.mobile.note.event;

import android.content.Context;

/**
 * Posted when a list on the screen of this context scrolled, so floating headers lay out again.
 */
public class ScrollListViewEvent {

    /**
     * Identifies the screen whose list scrolled; held as passed.
     */
    private final Context context;

    public ScrollListViewEvent(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}

package com.elnoren.mobile.note.event;

import android.app.Activity;

/**
 * A row of a filtered or searched dynamic list was opened from the given activity.
 */
public class DynamicItemClickEvent {
    private Activity activity;

    public DynamicItemClickEvent(Activity activity) {
        // The activity is held strongly for as long as the event is kept.
        this.activity = activity;
    }
}

package com.elnoren.mobile.note.event;

import android.content.Context;

/**
 * Posted on the EventBus when the user opens a person from the contacts list.
 */
public class ContactOpenEvent {

    private final Context context;

    public ContactOpenEvent(Context context) {
        // Held as passed; an Activity context stays referenced while the event lives.
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}

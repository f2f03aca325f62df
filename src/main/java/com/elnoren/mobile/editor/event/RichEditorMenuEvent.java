package com.elnoren.mobile.editor.event;

import android.app.Activity;

/**
 * EventBus event: a rich-text editor page sent its menu (JSON) for the editor screen it runs in.
 */
public class RichEditorMenuEvent {

    /**
     * Holds the activity itself, so while the event is kept, that activity cannot be collected.
     */
    private Activity activity;
    private String menu;

    public RichEditorMenuEvent(Activity activity, String menu) {
        this.activity = activity;
        this.menu = menu;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getMenu() {
        return menu;
    }
}

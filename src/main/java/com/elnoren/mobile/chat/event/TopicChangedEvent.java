package com.elnoren.mobile.chat.event;

/**
 * Posted when an activity (topic) of a class was added or changed, so the class's task screens
 * reload; index names the mission tab to show. A receiver marks it handled.
 */
public class TopicChangedEvent {

    private final int index;
    private boolean handled;

    public TopicChangedEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void markHandled() {
        handled = true;
    }

    /**
     * Same as markHandled. Once set, handled stays true, so later receivers can skip the event.
     */
    public void consume() {
        markHandled();
    }

    public boolean isHandled() {
        return handled;
    }
}

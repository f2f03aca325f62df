package com.elnoren.mobile.webapp;

/**
 * EventBus event asking web page screens to show (type 1) or close (type 2) a message the user
 * must not dismiss.
 */
public class ForceOprationMsgEvent {

    /**
     * 1 shows the message, 2 closes it.
     */
    private int eventType;
    private String message;

    public ForceOprationMsgEvent(int eventType, String message) {
        this.eventType = eventType;
        this.message = message;
    }

    public int getEventType() {
        return eventType;
    }

    public String getMessage() {
        return message;
    }
}

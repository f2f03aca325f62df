package com.elnoren.mobile.live.event;

/**
 * The room owner asks to silence (true) or open the chat.
 */
public class ChatForbiddenToggleEvent {

    /**
     * false asks to open the chat again.
     */
    private final boolean forbidden;

    public ChatForbiddenToggleEvent(boolean forbidden) {
        this.forbidden = forbidden;
    }

    public boolean isForbidden() {
        return forbidden;
    }
}

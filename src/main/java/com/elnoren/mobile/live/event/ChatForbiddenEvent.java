package com.elnoren.mobile.live.event;

/**
 * The live room's chat was silenced or opened.
 */
public class ChatForbiddenEvent {

    /**
     * true when the chat is silenced, false when it is opened.
     */
    private final boolean forbidden;

    public ChatForbiddenEvent(boolean forbidden) {
        this.forbidden = forbidden;
    }

    public boolean isForbidden() {
        return forbidden;
    }
}

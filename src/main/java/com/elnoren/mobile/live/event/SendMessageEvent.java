package com.elnoren.mobile.live.event;

/**
 * The viewer sends this text as a chat message to the live room.
 */
public class SendMessageEvent {

    /**
     * Kept as CharSequence; a receiver converting it to String loses any spans.
     */
    private final CharSequence content;

    public SendMessageEvent(CharSequence content) {
        this.content = content;
    }

    public CharSequence getContent() {
        return content;
    }
}

package com.elnoren.mobile.chat.event;

/**
 * Posted when a screen with a voice recording panel shows (true) or hides (false) it, so that a
 * recording in progress can follow the panel.
 */
public class ChatVoiceEvent {

    private final boolean visible;

    /**
     * Carries only the panel's new visibility, not which screen posted it.
     */
    public ChatVoiceEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}

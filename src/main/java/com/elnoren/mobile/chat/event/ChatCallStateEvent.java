package com.elnoren.mobile.chat.event;

/**
 * Posted to show (visible true, with a string resource) or hide a hint on the call screen, such
 * as "not answered yet" while an outgoing call keeps ringing.
 */
public class ChatCallStateEvent {

    private final int hintRes;
    private final boolean visible;

    /**
     * hintRes is a string resource id. It only matters when visible is true.
     */
    public ChatCallStateEvent(int hintRes, boolean visible) {
        this.hintRes = hintRes;
        this.visible = visible;
    }

    public int getHintRes() {
        return hintRes;
    }

    public boolean isVisible() {
        return visible;
    }
}

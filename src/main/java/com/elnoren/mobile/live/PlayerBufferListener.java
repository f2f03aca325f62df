package com.elnoren.mobile.live;

/**
 * The live room was entered, or the player's buffering changed.
 */
public interface PlayerBufferListener {

    /**
     * Both default to nothing, so a listener overrides only what it shows.
     */
    default void onRoomEntered() {
    }

    default void onStateChanged() {
    }
}

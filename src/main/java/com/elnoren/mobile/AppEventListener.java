package com.elnoren.mobile;

/**
 * Told once when a start-up step (e.g. the browser engine) is ready.
 */
public interface AppEventListener {
    /**
     * Takes no arguments, so a listener knows only the step it was handed to.
     */
    void onReady();
}

package com.elnoren.reader.epub;

/**
 * Receives the native engine's events: a type and its JSON details.
 */
public interface EpubEventListener {
    /**
     * type is the engine's raw event number; parsing json is left to the listener.
     */
    void onEvent(int type, String json);
}

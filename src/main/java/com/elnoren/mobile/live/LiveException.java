package com.elnoren.mobile.live;

/**
 * A live can't be started or switched, e.g. without its params.
 */
public class LiveException extends Exception {

    /**
     * It is checked, so every start, switch, resume, pause and destroy caller must handle it.
     */
    public LiveException(String message) {
        super(message);
    }
}

package com.elnoren.mobile.chat.manager;

/**
 * Process-wide record of whether a call is going on: set when a call starts and cleared when the
 * call manager finishes it.
 */
public class CallSession {

    private static final CallSession instance = new CallSession();

    /**
     * volatile, so a change made on one thread is seen by the others without locking.
     */
    public volatile boolean calling;

    private CallSession() {
    }

    public static CallSession getInstance() {
        return instance;
    }
}

package com.elnoren.mobile.chat.event;

import java.util.Locale;

/**
 * Posted once a second while a call is in progress with the time since it was answered.
 */
public class CallDurationEvent {

    private final long elapse;

    public CallDurationEvent(long elapse) {
        this.elapse = elapse;
    }

    /** The elapsed time as "mm:ss" (minutes keep counting past 59). */
    public String getText() {
        // Milliseconds are rounded down to seconds. For example, 125999 ms gives "02:05" and
        // 3725000 ms gives "62:05".
        long seconds = elapse / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}

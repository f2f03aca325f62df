package com.elnoren.mobile.chat.event;

/**
 * Posted about once a second while a voice recording or its playback runs: the time so far, in ms.
 */
public class RecordTimeEvent {
    private final long time;

    /**
     * time is in milliseconds since the recording or playback began.
     */
    public RecordTimeEvent(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}

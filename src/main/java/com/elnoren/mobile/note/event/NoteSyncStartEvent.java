package com.elnoren.mobile.note.event;

/**
 * A full note sync started at this time (posted sticky while it runs).
 */
public class NoteSyncStartEvent {
    /**
     * The start time. Being sticky, the event also reaches subscribers that register later.
     */
    private long time;

    public NoteSyncStartEvent(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}

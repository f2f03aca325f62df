package com.elnoren.mobile.note.event;

/**
 * A full note sync ended at this time; message is an error text or null.
 */
public class NoteSyncResultEvent {
    private String message;
    private long time;
    /**
     * Fixed at construction; true when the sync ended without an error message.
     */
    private boolean success;

    public NoteSyncResultEvent(String message, long time, boolean success) {
        this.message = message;
        this.time = time;
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}

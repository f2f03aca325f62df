package com.elnoren.mobile.note.event;

/**
 * A notebook's upload to the server ended; success when the server took it. NoteEditFragment
 * listens for it; nothing in this checkout posts it (its save reads the upload's own callback).
 */
public class NoteCommitEvent {
    /**
     * Fixed at construction: true only when the server accepted the upload.
     */
    private final boolean success;

    public NoteCommitEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}

package com.elnoren.mobile.note.event;

/**
 * A notebook's upload to the server (NoteSearcher.syncNoteBook) ended; success when the server
 * took it.
 */
public class NoteCommitEvent {
    private final boolean success;

    public NoteCommitEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}

package com.elnoren.mobile.note.event;

/**
 * The note with this cid was deleted.
 */
public class NoteDeleteEvent {
    /**
     * Only the cid is carried, so the note itself may already be gone.
     */
    private String cid;

    public NoteDeleteEvent(String cid) {
        this.cid = cid;
    }

    public String getCid() {
        return cid;
    }
}

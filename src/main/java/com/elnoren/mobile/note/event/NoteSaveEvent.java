package com.elnoren.mobile.note.event;

import com.elnoren.mobile.note.NoteInfo;

/**
 * A note was saved in the editor; isNew tells a new note from an edited one.
 */
public class NoteSaveEvent {
    private NoteInfo note;
    /**
     * true for a newly created note, false for an edit of an existing one.
     */
    private boolean isNew;

    public NoteSaveEvent(NoteInfo note, boolean isNew) {
        this.note = note;
        this.isNew = isNew;
    }

    public NoteInfo getNote() {
        return note;
    }

    public boolean isNew() {
        return isNew;
    }
}

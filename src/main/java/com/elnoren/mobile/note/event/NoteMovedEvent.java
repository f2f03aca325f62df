package com.elnoren.mobile.note.event;

import com.elnoren.mobile.note.Note;

/**
 * A note was moved to another notebook; the note carries its new notebook cid.
 */
public class NoteMovedEvent {
    /**
     * The passed Note itself is held, so later changes to it show through to subscribers.
     */
    private Note note;

    public NoteMovedEvent(Note note) {
        this.note = note;
    }

    public Note getNote() {
        return note;
    }
}

package com.elnoren.mobile.note.event;

/**
 * The notebooks changed because the note with this cid was committed.
 */
public class NoteBookChangedEvent {
    /**
     * Null until setNoteCid is called; the constructor sets nothing.
     */
    private String noteCid;

    public void setNoteCid(String noteCid) {
        this.noteCid = noteCid;
    }
}

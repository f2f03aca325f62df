package com.elnoren.mobile.note.event;

/**
 * The note with this cid changed on the server.
 */
public class NoteChangedEvent {
    /**
     * Null until setId is called; the constructor sets nothing.
     */
    private String id;

    public void setId(String id) {
        this.id = id;
    }
}

package com.elnoren.mobile.note.event;

import com.elnoren.mobile.note.NoteInfo;

/**
 * A note was opened or its counters changed; reload asks lists to fetch the whole note again.
 */
public class NoteOpenEvent {
    private NoteInfo noteInfo;
    /**
     * true asks lists to fetch the whole note again. false means only the carried info changed.
     */
    private boolean reload;

    public NoteOpenEvent(NoteInfo noteInfo, boolean reload) {
        this.noteInfo = noteInfo;
        this.reload = reload;
    }

    public NoteInfo getNoteInfo() {
        return noteInfo;
    }

    public boolean isReload() {
        return reload;
    }
}

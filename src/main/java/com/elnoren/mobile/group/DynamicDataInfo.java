package com.elnoren.mobile.group;

import com.elnoren.mobile.note.NoteInfo;

/**
 * One feed item as the server sends it; type 2 items carry a note.
 */
public class DynamicDataInfo {
    private int type;
    private NoteInfo note;

    public int getType() {
        return type;
    }

    public NoteInfo getNote() {
        return note;
    }
}

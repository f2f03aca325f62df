package com.elnoren.mobile.note.ui;

/**
 * Constants of the note store and its sync.
 */
public class NoteConstants {

    /** Put before a note's cid where an upload record belongs to a note (not e.g. a notice). */
    public static final String ID_PREFIX = "note_";

    /** A note with this cid (none) is never pushed to the server. */
    public static final String EXCLUDED_NOTE_CID = "";
}

package com.elnoren.mobile.note;

import android.content.Context;

import java.util.List;

/**
 * Holds the notebook list a folder screen shows, for the screen's helpers to work on.
 */
public class NoteBookHelper {

    private List<NoteBook> noteBooks;

    public NoteBookHelper(Context context) {
    }

    public void setNoteBooks(List<NoteBook> noteBooks) {
        // Keeps the given list itself, so later changes to it show here.
        this.noteBooks = noteBooks;
    }
}

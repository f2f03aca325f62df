package com.elnoren.mobile.note.event;

import android.content.Context;

import com.elnoren.mobile.note.NoteBook;

/**
 * EventBus event: open a notebook's note list from the given context; a null noteBook means the
 * root folder.
 */
public class NoteBookOpenEvent {

    public final Context context;
    /**
     * Null stands for the root folder; context is held as passed.
     */
    public final NoteBook noteBook;

    public NoteBookOpenEvent(Context context, NoteBook noteBook) {
        this.context = context;
        this.noteBook = noteBook;
    }
}

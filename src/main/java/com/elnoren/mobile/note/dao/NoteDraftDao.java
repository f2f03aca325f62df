package com.elnoren.mobile.note.dao;

import android.content.Context;

/**
 * Singleton store of note drafts. Drafts live in the note table of NoteDbHelper, marked with
 * editStatus 5, so this store shares that database.
 */
public class NoteDraftDao {

    private static NoteDraftDao instance;

    private final NoteDbHelper dbHelper;

    private NoteDraftDao(Context context) {
        // Uses the same helper singleton as NoteDao, so both share one database and connection.
        dbHelper = NoteDbHelper.getInstance(context);
    }

    public static synchronized NoteDraftDao getInstance(Context context) {
        if (instance == null) {
            instance = new NoteDraftDao(context.getApplicationContext());
        }
        return instance;
    }
}

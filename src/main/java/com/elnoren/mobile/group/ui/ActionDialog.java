package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.note.NoteBook;
import com.gartetor.common.JsonParser;

/**
 * Remembers, per signed-in user, the notebook a note was last saved into (preference file
 * "note_action", key "lastNoteBook" followed by the user id, the notebook as JSON).
 */
public class ActionDialog {

    private static final String PREFS = "note_action";

    public void record(Context context, NoteBook book) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The uid suffix gives each user an entry of their own. apply writes to disk later, but
        // later reads of these preferences see the value at once.
        preferences.edit().putString("lastNoteBook" + ApiUrls.getUid(context), JsonParser.getInstance().toJson(book)).apply();
    }
}

package com.elnoren.mobile.note.ui;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.ui.TopicReadersActivity;

/**
 * The people who read a note (extra "noteId"); the same screen as a topic's readers.
 */
public class NoteReadersActivity extends TopicReadersActivity {

    /**
     * Only the URL differs from a topic's readers screen; a missing "noteId" extra is passed on as
     * null.
     */
    @Override
    protected String getReadersUrl() {
        return ApiUrls.getNoteReadersUrl(this, getIntent().getStringExtra("noteId"));
    }
}

package com.elnoren.fanya.aphone.ui.webapp;

import android.app.Activity;

import com.elnoren.fanya.aphone.view.CardWebView;
import com.elnoren.mobile.note.util.NoteLauncher;

/**
 * CLIENT_CREATE_NOTE: opens the note editor for a course note tied to the card's chapter.
 */
public class NoteWebAppHandler extends WebAppHandler {

    /** The editor's load type of a course note. */
    private static final int LOAD_TYPE_COURSE = 4;

    public NoteWebAppHandler(Activity activity, CardWebView webView) {
        super(activity, webView, "CLIENT_CREATE_NOTE");
    }

    @Override
    public void handle(String text) {
        // The notification's text is ignored. The editor only needs the card's chapter id.
        new NoteLauncher(activity).createNote(LOAD_TYPE_COURSE, webView.getKnowledgeId(), null,
                false, false, true, true, true, null);
    }
}

package com.elnoren.mobile.folder;

import android.content.Context;
import com.elnoren.mobile.note.NoteBook;

/**
 * Follows where notes are saved, so the folder of the last saved note is the recent one.
 */
public class NoteBookMoveHelper {

    private static final NoteBookMoveHelper INSTANCE = new NoteBookMoveHelper();

    public static NoteBookMoveHelper getInstance() {
        return INSTANCE;
    }

    /**
     * A note was saved into book (null for the root folder).
     */
    public void onNoteSaved(Context context, NoteBook book) {
        // The root folder has no NoteBook, so it is stored as "-1", the same id openMoveFolder
        // takes for the root.
        NoteMoveHelper.saveRecentFolder(context, book == null ? "-1" : book.getCid());
    }
}

/*
 * One callback per tappable part of a note row; each passes the row's NoteInfo, except
 * onNoteBookClick and onMoreClick.
 */
package com.elnoren.mobile.note;

import android.view.View;

/**
 * Clicks on the parts of a note row in the shared-note list.
 */
public interface NoteItemListener {
    void onPraiseClick(NoteInfo noteInfo);

    void onNoteClick(NoteInfo noteInfo);

    /**
     * Gets only the notebook's cid and name, unlike onNotebookClick, which receives the whole
     * note.
     */
    void onNoteBookClick(String notebookCid, String notebookName);

    void onShareListClick(NoteInfo noteInfo);

    void onValidateClick(NoteInfo noteInfo);

    void onTopSignClick(NoteInfo noteInfo);

    void onDeleteClick(NoteInfo noteInfo);

    void onRepliesClick(NoteInfo noteInfo);

    void onCommentsClick(NoteInfo noteInfo);

    void onForwardClick(NoteInfo noteInfo);

    /**
     * Also passes the tapped view as anchor.
     */
    void onMoreClick(NoteInfo noteInfo, View anchor);

    void onHideClick(NoteInfo noteInfo);

    void onNotebookClick(NoteInfo noteInfo);
}

package com.elnoren.mobile.note.ui;

/**
 * The note menu's first entry (更多) as a page of its own: the editor's attachment entries.
 */
public class NoteMenuFragment extends NoteInputPanelFragment {
}

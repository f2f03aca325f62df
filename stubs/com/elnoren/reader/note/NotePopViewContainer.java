package com.elnoren.reader.note;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in (old book engine, a renderer that can't be had here): part of its pen-note layer over
 * the page, which draws notes the native engine stores; here it holds the page, colour and line
 * size it is given and draws nothing.
 */
public class NotePopViewContainer extends FrameLayout {
    private NoteView noteView;
    private String bookKey;

    public NotePopViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmNoteView(NoteView noteView) {
        this.noteView = noteView;
    }

    public void init(String bookKey, int startPage) {
        this.bookKey = bookKey;
    }
}

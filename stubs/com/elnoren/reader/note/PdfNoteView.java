package com.elnoren.reader.note;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.reader.util.BookDataManager;

/**
 * Stand-in (old book engine, a renderer that can't be had here): part of its pen-note layer over
 * the page, which draws notes the native engine stores; here it holds the page, colour and line
 * size it is given and draws nothing.
 */
public class PdfNoteView extends View {
    private BookDataManager bitmapManager;
    private TagEditorPdf tagEditor;
    private NotePopViewContainer notePopViewContainer;
    private int readMode;
    private int mode;

    public PdfNoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmapManager(BookDataManager bitmapManager) {
        this.bitmapManager = bitmapManager;
    }

    public void setTagEditor(TagEditorPdf tagEditor) {
        this.tagEditor = tagEditor;
    }

    public void setNotePopViewContainer(NotePopViewContainer notePopViewContainer) {
        this.notePopViewContainer = notePopViewContainer;
    }

    public void setReadMode(int readMode) {
        this.readMode = readMode;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** No note tag is placed on the page, so no tap is one of its. */
    public boolean handleTap(MotionEvent e) {
        return false;
    }
}

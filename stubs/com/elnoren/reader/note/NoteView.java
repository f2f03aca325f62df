package com.elnoren.reader.note;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in (old book engine, a renderer that can't be had here): part of its pen-note layer over
 * the page, which draws notes the native engine stores; here it holds the page, colour and line
 * size it is given and draws nothing.
 */
public class NoteView extends View {
    private String bookKey;
    private int startPage;
    private int pageNo;
    private int penColor = 0xFFFF0000;
    private int lineSize = 2;
    private NoteContainer noteContainer;
    private NotePopViewContainer notePopViewContainer;

    public NoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(String bookKey, int startPage) {
        this.bookKey = bookKey;
        this.startPage = startPage;
    }

    public void setNoteContainer(NoteContainer noteContainer) {
        this.noteContainer = noteContainer;
    }

    public void setNotePopViewContainer(NotePopViewContainer notePopViewContainer) {
        this.notePopViewContainer = notePopViewContainer;
    }

    public void setPage(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPage() {
        return pageNo;
    }

    public void setPenColor(int penColor) {
        this.penColor = penColor;
    }

    public int getPenColor() {
        return penColor;
    }

    public void setLineSize(int lineSize) {
        this.lineSize = lineSize;
    }

    public int getLineSize() {
        return lineSize;
    }
}

package com.elnoren.reader.note;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in (old book engine, a renderer that can't be had here): part of its pen-note layer over
 * the page, which draws notes the native engine stores; here it holds the page, colour and line
 * size it is given and draws nothing.
 */
public class TagEditorPdf extends FrameLayout {
    private PdfNoteView pdfNoteView;

    public TagEditorPdf(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPdfNoteView(PdfNoteView pdfNoteView) {
        this.pdfNoteView = pdfNoteView;
    }
}

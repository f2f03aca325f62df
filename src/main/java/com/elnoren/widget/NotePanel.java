/*
 * Fills the pen-note panel with buttons. Each colour gets a chip drawn in that colour that sends
 * it as a NoteColor value, then three line sizes send NoteLineSize values; the context must
 * implement ReaderListener.
 */
package com.elnoren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.reader.bookreader.EnumReaderButton;

/**
 * The book reader's pen-note panel: the pen colours and line sizes.
 */
public class NotePanel extends LinearLayout {
    private static final int[] COLORS = {0xFFE53935, 0xFF1E88E5, 0xFF43A047};

    public NotePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int color : COLORS) {
            TextView chip = ReaderBars.button(this, "笔", EnumReaderButton.NoteColor, color);
            chip.setTextColor(color);
        }
        for (int size = 1; size <= 3; size++) {
            // Size labels 1 to 3 send twice their number: 2, 4 and 6.
            ReaderBars.button(this, size + "号", EnumReaderButton.NoteLineSize, size * 2);
        }
    }
}

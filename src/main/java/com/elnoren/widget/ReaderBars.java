package com.elnoren.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.reader.bookreader.EnumReaderButton;
import com.elnoren.reader.bookreader.ReaderListener;

/**
 * What the book reader's bars and popups share: a text button that reports its control to the
 * reader, and the colours of a read mode (1: night).
 */
class ReaderBars {

    static TextView button(ViewGroup parent, String text, final EnumReaderButton button, final int value) {
        TextView view = new TextView(parent.getContext());
        view.setText(text);
        int pad = (int) (10 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        if (button != null) {
            final ReaderListener listener = (ReaderListener) parent.getContext();
            view.setOnClickListener(v -> listener.onClickButton(button, v, value));
        }
        parent.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    static void applyReadMode(ViewGroup bar, int readMode) {
        boolean night = readMode == 1;
        applyColors(bar, night ? 0xFF191919 : 0xFFF7F7F7, night ? 0xFF8A8A8A : 0xFF333333);
    }

    static void applyColors(ViewGroup bar, int background, int text) {
        bar.setBackgroundColor(background);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(text);
            }
        }
    }
}

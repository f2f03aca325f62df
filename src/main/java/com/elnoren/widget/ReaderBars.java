package com.elnoren.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.reader.bookreader.EnumReaderButton;
import com.elnoren.reader.bookreader.ReaderListener;

/**
 * What the book reader's bars and popups share: a text button that reports its control to the
 * reader, the page seek bar's reports, and the colours of a read mode (1: night).
 */
class ReaderBars {

    /**
     * Adds a wrap-sized text view to parent. With a null button the caller sets its own click
     * listener; otherwise a click reports button and value.
     */
    static TextView button(ViewGroup parent, String text, final EnumReaderButton button, final int value) {
        TextView view = new TextView(parent.getContext());
        view.setText(text);
        // 10 dp in pixels, truncated: density 2.75 gives 27.
        int pad = (int) (10 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        if (button != null) {
            // parent's context must implement ReaderListener, or this cast throws.
            final ReaderListener listener = (ReaderListener) parent.getContext();
            view.setOnClickListener(v -> listener.onClickButton(button, v, value));
        }
        parent.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /** Moving the seek bar reports each page it passes; releasing it reports -1 (go to the page). */
    static void reportProgress(SeekBar seekBar, final ReaderListener listener) {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                // Only user drags are reported, so setProgress calls from code don't turn the
                // page.
                if (fromUser) {
                    listener.onClickButton(EnumReaderButton.ReadProgresseSeekBar, s, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar s) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar s) {
                // Progress is never negative, so -1 tells the listener that the drag has ended.
                listener.onClickButton(EnumReaderButton.ReadProgresseSeekBar, s, -1);
            }
        });
    }

    /**
     * readMode 1 is night; any other value is day.
     */
    static void applyReadMode(ViewGroup bar, int readMode) {
        boolean night = readMode == 1;
        applyColors(bar, night ? 0xFF191919 : 0xFFF7F7F7, night ? 0xFF8A8A8A : 0xFF333333);
    }

    /**
     * Only direct TextView children are recoloured; nested layouts need their own call.
     */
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

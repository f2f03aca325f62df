/*
 * Builds the EPUB top bar in code: a back button that calls the hosting ReaderListener, a title
 * that takes the remaining width, and a more button. The last background colour is kept in a field
 * so the status bar can be painted to match.
 */
package com.elnoren.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.reader.bookreader.EnumReaderButton;
import com.elnoren.reader.bookreader.ReaderListener;

/**
 * The book reader's top bar for EPUB books: back, the title and the more menu (bookmark); the
 * status bar takes its colour.
 */
public class EpubReaderTopBar extends LinearLayout {
    private final ReaderListener listener;
    private final TextView titleView;
    private int color = 0xFFF5F6F8;

    public EpubReaderTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        listener = (ReaderListener) context;
        TextView back = ReaderBars.button(this, "返回", null, 0);
        back.setOnClickListener(v -> listener.back());
        titleView = new TextView(context);
        // Zero width with weight 1 lets the title fill whatever the two buttons leave.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ReaderBars.button(this, "更多", EnumReaderButton.Epub_Menu_More, 0);
    }

    public void initData() {
        // The title shows the book's ssid.
        titleView.setText(listener.getBookReaderInfo().ssid);
    }

    public void changeReadMode() {
        changeReadMode(listener.getBookReaderInfo().readSettings.getEpubColor() | 0xFF000000);
    }

    public void changeReadMode(int color) {
        // Night mode replaces the given colour, and the text colour follows from whether the
        // result is the night colour.
        this.color = listener.getBookReaderInfo().readSettings.getEpubReadMode() == 1 ? 0xFF191919 : color;
        ReaderBars.applyColors(this, this.color, this.color == 0xFF191919 ? 0xFF8A8A8A : 0xFF333333);
    }

    /**
     * Uses the kept colour, which is 0xFFF5F6F8 until changeReadMode runs.
     */
    public void changeStatusAboveAndroidOS6BarColor() {
        ((Activity) getContext()).getWindow().setStatusBarColor(color);
    }

    /**
     * Halves each RGB channel and forces it opaque; the mask drops the bit each shift carries into
     * the channel below. For example, 0xFFF5F6F8 becomes 0xFF7A7B7C.
     */
    public void changeBelowAndroidOS6StatusBarColor() {
        ((Activity) getContext()).getWindow().setStatusBarColor(0xFF000000 | ((color >> 1) & 0x7F7F7F));
    }

    public void hidden() {
        setVisibility(View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }
}

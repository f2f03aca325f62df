/*
 * Builds a one-row top bar in code: back, a weighted title, and the catalogue and bookmark
 * buttons, all reporting to the context, which must implement ReaderListener. initData fills the
 * title with the book's ssid, colours the bar for the read mode and sets the bookmark state. The
 * bookmark state reflects only the page that was current when setBookmarkBtnImage last ran.
 */
package com.elnoren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.reader.bookreader.BookReaderInfo;
import com.elnoren.reader.bookreader.EnumReaderButton;
import com.elnoren.reader.bookreader.ReaderListener;

/**
 * The book reader's top bar (PDF and other non-EPUB books): back, the book's title, the catalogue
 * and the bookmark of the current page.
 */
public class ReaderTopBar extends LinearLayout {
    private final ReaderListener listener;
    private final TextView titleView;
    private final TextView catalogButton;
    private final TextView bookmarkButton;

    public ReaderTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        listener = (ReaderListener) context;
        setOrientation(HORIZONTAL);
        TextView back = ReaderBars.button(this, "返回", null, 0);
        // Back calls the listener directly rather than going through onClickButton.
        back.setOnClickListener(v -> listener.back());
        titleView = new TextView(context);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        catalogButton = ReaderBars.button(this, "目录", EnumReaderButton.Catalog, 0);
        bookmarkButton = ReaderBars.button(this, "书签", EnumReaderButton.BookMark, 0);
    }

    public void initData() {
        titleView.setText(listener.getBookReaderInfo().ssid);
        // The read-mode colours are applied first, because the unmarked bookmark copies the
        // title's text colour, which applyReadMode has just set.
        changeReadMode();
        setBookmarkBtnImage();
    }

    public void changeReadMode() {
        ReaderBars.applyReadMode(this, listener.getBookReaderInfo().readSettings.getReadMode());
    }

    /** Marked when the current page has a bookmark. */
    public void setBookmarkBtnImage() {
        BookReaderInfo info = listener.getBookReaderInfo();
        // No current page counts as unmarked.
        boolean marked = info.curPageInfo != null && info.hasBookmark(info.curPageInfo);
        bookmarkButton.setText(marked ? "已加书签" : "书签");
        bookmarkButton.setSelected(marked);
        // A later changeReadMode resets the colour of every TextView, including a marked
        // bookmark's, so this must run after it to keep the mark's colour.
        bookmarkButton.setTextColor(marked ? 0xFFE64A19 : titleView.getCurrentTextColor());
    }

    public void hiddenEpubCategory() {
        // Only the catalogue button is hidden; back, the title and the bookmark stay.
        catalogButton.setVisibility(View.GONE);
    }

    public void showEpubCategory() {
        catalogButton.setVisibility(View.VISIBLE);
    }

    public void hidden() {
        setVisibility(View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }
}

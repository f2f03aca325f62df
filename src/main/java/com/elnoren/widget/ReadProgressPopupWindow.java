/*
 * Popup with a page seek bar whose positions count pages from the book's start page. It opens at
 * the current page and leaves reporting to ReaderBars.reportProgress, which sends the raw position
 * while dragging and -1 on release.
 */
package com.elnoren.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.elnoren.mobile.R;
import com.elnoren.reader.bookreader.BookReaderInfo;
import com.elnoren.reader.bookreader.ReaderListener;

/**
 * The book reader's progress: a seek bar over the pages; releasing it goes to the page.
 */
public class ReadProgressPopupWindow extends PopupWindow {

    public ReadProgressPopupWindow(Activity activity, int layout) {
        super(LayoutInflater.from(activity).inflate(layout, null), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        final ReaderListener listener = (ReaderListener) activity;
        BookReaderInfo info = listener.getBookReaderInfo();
        SeekBar seekBar = getContentView().findViewById(R.id.read_progress_seek);
        // Start page 1 and 200 pages give a range of 0 to 199. If the count is below the start
        // page, the max stays at 0.
        seekBar.setMax(Math.max(0, info.pageCount - info.startPage));
        if (info.curPageInfo != null) {
            // With that range, page 50 sits at position 49.
            seekBar.setProgress(info.curPageInfo.pageNo - info.startPage);
        }
        ReaderBars.reportProgress(seekBar, listener);
    }
}

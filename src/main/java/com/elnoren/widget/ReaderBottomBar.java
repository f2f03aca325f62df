/*
 * Builds a two-row bottom bar in code. The top row holds the page label and a seek bar, and the
 * lower row holds the reader's buttons; all of them report to the context, which must implement
 * ReaderListener. initData then brings the bar in line with BookReaderInfo: seek range, current
 * page and read-mode colours. Seek positions are page offsets from the start page.
 */
package com.elnoren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.reader.bookreader.BookReaderInfo;
import com.elnoren.reader.bookreader.EnumReaderButton;
import com.elnoren.reader.bookreader.ReaderListener;

/**
 * The book reader's bottom bar (non-EPUB books): the page number (tap: go to a page), the progress
 * seek bar, and the catalogue, lightness, progress, night mode, settings and note buttons.
 */
public class ReaderBottomBar extends LinearLayout {
    private final ReaderListener listener;
    public TextView read_page_tip;
    private final SeekBar seekBar;
    private final TextView readModeButton;

    public ReaderBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        listener = (ReaderListener) context;
        setOrientation(VERTICAL);
        LinearLayout top = new LinearLayout(context);
        addView(top);
        read_page_tip = ReaderBars.button(top, "", EnumReaderButton.PageNum, 0);
        seekBar = new SeekBar(context);
        // Width 0 with weight 1 lets the seek bar take the room in the row that the label leaves.
        top.addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ReaderBars.reportProgress(seekBar, listener);
        LinearLayout buttons = new LinearLayout(context);
        addView(buttons);
        ReaderBars.button(buttons, "目录", EnumReaderButton.Catalog, 0);
        ReaderBars.button(buttons, "亮度", EnumReaderButton.Lightness, 0);
        ReaderBars.button(buttons, "进度", EnumReaderButton.ReadProgresse, 0);
        readModeButton = ReaderBars.button(buttons, "夜间", null, 0);
        // The value sent is the mode to switch to, read at click time: mode 1 (night) sends 0, and
        // any other mode sends 1.
        readModeButton.setOnClickListener(v -> listener.onClickButton(EnumReaderButton.ReadMode, v,
                listener.getBookReaderInfo().readSettings.getReadMode() == 1 ? 0 : 1));
        ReaderBars.button(buttons, "设置", EnumReaderButton.Setting, 0);
        ReaderBars.button(buttons, "笔记", EnumReaderButton.Note, 0);
    }

    public void initData() {
        // The range is set before the progress so that setProgress is not clamped to an old max.
        updateSeekBar();
        updatePageNo();
        changeReadMode();
    }

    public void changeReadMode() {
        int mode = listener.getBookReaderInfo().readSettings.getReadMode();
        // The label names the mode that a tap switches to.
        readModeButton.setText(mode == 1 ? "日间" : "夜间");
        ReaderBars.applyReadMode(this, mode);
        // Every child here is one of the row LinearLayouts added in the constructor, so the cast
        // holds. Each row gets its own background, and its TextViews get the text colour.
        for (int i = 0; i < getChildCount(); i++) {
            ReaderBars.applyReadMode((LinearLayout) getChildAt(i), mode);
        }
    }

    public void updateSeekBar() {
        BookReaderInfo info = listener.getBookReaderInfo();
        // Start page 1 and 200 pages give a range of 0 to 199.
        seekBar.setMax(Math.max(0, info.pageCount - info.startPage));
    }

    public void updatePageNo() {
        BookReaderInfo info = listener.getBookReaderInfo();
        // Without a current page, both the label and the bar keep their last values.
        if (info.curPageInfo == null) {
            return;
        }
        // Page 50 of 200, with start page 1, shows "50/200" and puts the bar at position 49.
        read_page_tip.setText(info.curPageInfo.pageNo + "/" + info.pageCount);
        seekBar.setProgress(info.curPageInfo.pageNo - info.startPage);
    }

    public void hidden() {
        setVisibility(View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }
}

/*
 * Builds the EPUB bottom bar in code as a vertical stack: a title line, a seek bar whose changes
 * ReaderBars reports to the hosting activity, a row of four colour chips and a row of three tab
 * buttons. The context must be the ReaderListener activity. A chip reports its read mode and
 * colour to the onColorSelectChanged listener, if one is set. show reloads the seek bar from
 * BookReaderInfo before making the bar visible, and changeReadMode recolours the bar, the tabs and
 * the title.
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
 * The book reader's bottom bar for EPUB books: the chapter of the seek position, the progress seek
 * bar, the page colours (white, cream, green, night) and the catalogue, bookmark and settings tabs.
 */
public class EpubReaderBottomBar extends LinearLayout {
    /**
     * Each entry is {read mode, page colour}; only the last, night, has read mode 1, and
     * COLOR_NAMES labels the entries in the same order.
     */
    private static final int[][] COLORS = {{0, 0xFFFFFFFF}, {0, 0xFFFAF3E3}, {0, 0xFFD8ECD6}, {1, 0xFF191919}};
    private static final String[] COLOR_NAMES = {"白", "米黄", "绿", "夜间"};

    private final ReaderListener listener;
    private final TextView bookTitle;
    private final SeekBar seekBar;
    private final LinearLayout tabs;
    private LightNessSettingFragment.onColorSelectChanged colorSelectChanged;

    public EpubReaderBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        listener = (ReaderListener) context;
        setOrientation(VERTICAL);
        bookTitle = new TextView(context);
        addView(bookTitle);
        seekBar = new SeekBar(context);
        addView(seekBar);
        ReaderBars.reportProgress(seekBar, listener);
        LinearLayout colors = new LinearLayout(context);
        addView(colors);
        for (int i = 0; i < COLORS.length; i++) {
            // The entry is copied to a final local so each chip's click reports its own colour.
            final int[] c = COLORS[i];
            TextView chip = ReaderBars.button(colors, COLOR_NAMES[i], null, 0);
            chip.setBackgroundColor(c[1]);
            chip.setTextColor(c[0] == 1 ? 0xFF8A8A8A : 0xFF333333);
            chip.setOnClickListener(v -> {
                // Taps made before a listener is set do nothing.
                if (colorSelectChanged != null) {
                    colorSelectChanged.onColorSelectChanged(c[0], c[1]);
                }
            });
        }
        tabs = new LinearLayout(context);
        addView(tabs);
        ReaderBars.button(tabs, "目录", EnumReaderButton.EpubCatalog, 0);
        ReaderBars.button(tabs, "书签", EnumReaderButton.EpubBookMark, 0);
        ReaderBars.button(tabs, "设置", EnumReaderButton.EpubSetting, 0);
    }

    public void setOnColorSelectChanged(LightNessSettingFragment.onColorSelectChanged listener) {
        colorSelectChanged = listener;
    }

    public void initData() {
        BookReaderInfo info = listener.getBookReaderInfo();
        // The bar counts pages from startPage: pageCount 120 and startPage 1 give max 119, and
        // Math.max keeps max from going negative.
        seekBar.setMax(Math.max(0, info.pageCount - info.startPage));
        if (info.curPageInfo != null) {
            // Page 30 with startPage 1 gives progress 29.
            seekBar.setProgress(info.curPageInfo.pageNo - info.startPage);
        }
    }

    public void setBookTitle(String title) {
        bookTitle.setText(title);
    }

    /** Marks tab index (0 catalogue, 1 bookmarks, 2 settings). */
    public void setTabIndex(int index) {
        // Selection follows child order, which is the order the constructor adds the tabs in.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setSelected(i == index);
        }
    }

    public void changeReadMode() {
        // The stored colour is made opaque by OR-ing in alpha 0xFF, so a stored 0xFAF3E3 becomes
        // 0xFFFAF3E3.
        changeReadMode(listener.getBookReaderInfo().readSettings.getEpubColor() | 0xFF000000);
    }

    public void changeReadMode(int color) {
        // Night mode (read mode 1) replaces the given colour with 0xFF191919 and switches the text
        // to grey.
        boolean night = listener.getBookReaderInfo().readSettings.getEpubReadMode() == 1;
        int text = night ? 0xFF8A8A8A : 0xFF333333;
        ReaderBars.applyColors(this, night ? 0xFF191919 : color, text);
        ReaderBars.applyColors(tabs, night ? 0xFF191919 : color, text);
        bookTitle.setTextColor(text);
    }

    public void hidden() {
        setVisibility(View.GONE);
    }

    public void show() {
        // The seek bar is refreshed before the bar becomes visible, so it shows the current page.
        initData();
        setVisibility(View.VISIBLE);
    }
}

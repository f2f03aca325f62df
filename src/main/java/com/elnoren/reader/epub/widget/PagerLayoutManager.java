/*
 * A LinearLayoutManager whose scrolling on both axes can be switched off by one flag so the pager
 * holds still; scrolling is on until setScrollEnabled(false).
 */
package com.elnoren.reader.epub.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The pager's layout, whose scrolling the reader turns off while it selects text.
 */
public class PagerLayoutManager extends LinearLayoutManager {

    private boolean scrollEnabled = true;

    public PagerLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollHorizontally() {
        // When enabled, each axis keeps the parent's answer, so a horizontal pager still never
        // scrolls vertically.
        return scrollEnabled && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
}

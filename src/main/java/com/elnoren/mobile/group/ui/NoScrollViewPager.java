package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A pager whose swipes can be turned off (pages then change only through setCurrentItem): the
 * same pager as ImageViewPager, under the name the two-tab screens use.
 */
public class NoScrollViewPager extends ImageViewPager {

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        // noScroll and noTouch are the same flag: turning off swipes also stops the pager from
        // taking any touch.
        setNoTouch(noScroll);
    }
}

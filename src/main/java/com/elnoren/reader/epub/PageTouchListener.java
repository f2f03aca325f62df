package com.elnoren.reader.epub;

import android.view.MotionEvent;

import com.elnoren.reader.epub.widget.PageView;

/**
 * What the page adapter asks of its host: the pages to load and free, the titles and progress it
 * shows, and the touches on a page.
 */
public interface PageTouchListener {
    boolean isTouchEnabled();

    void onDown(PageView view, MotionEvent event);

    void onDoubleTap(PageView view, MotionEvent event);

    void onSingleTap(PageView view, MotionEvent event);

    void onLongPress(PageView view, MotionEvent event);

    boolean onTouchMove(PageView view, MotionEvent event);

    void onTouchEnd(PageView view, MotionEvent event);

    boolean onScroll(PageView view, MotionEvent firstEvent, MotionEvent secondEvent, float distanceX, float distanceY);

    String getPageText(EpubPage page);

    void requestPage(EpubPage page);

    void onPageRecycled(EpubPage page);

    float getProgress();

    boolean isPageCountKnown();
}

package com.elnoren.reader.epub;

import android.view.MotionEvent;

import com.elnoren.reader.epub.widget.PageView;

/**
 * What the page adapter asks of its host: the pages to load and free, the titles and progress it
 * shows, and the touches on a page. The host implements the first group; the adapter calls the
 * second, which hands each call to its counterpart.
 */
public interface PageTouchListener {
    boolean isComputingLayout();

    void onTouchDown(PageView view, MotionEvent event);

    void onPress(PageView view, MotionEvent event);

    void onTap(PageView view, MotionEvent event);

    void onSelectStart(PageView view, MotionEvent event);

    boolean onSelectMove(PageView view, MotionEvent event);

    void onSelectEnd(PageView view, MotionEvent event);

    boolean onFling(PageView view, MotionEvent firstEvent, MotionEvent secondEvent, float velocityX, float velocityY);

    String getPageTitle(EpubPage page);

    void onLoadPage(EpubPage page);

    void onRecyclePage(EpubPage page);

    float getProgress();

    boolean isPaginated();

    default boolean isTouchEnabled() {
        return isComputingLayout();
    }

    /**
     * From here on, each default hands the call to exactly one host method. A host that implements
     * only the first group therefore answers every adapter call.
     */
    default void onDown(PageView view, MotionEvent event) {
        onTouchDown(view, event);
    }

    /**
     * A double tap arrives at the host as onPress.
     */
    default void onDoubleTap(PageView view, MotionEvent event) {
        onPress(view, event);
    }

    default void onSingleTap(PageView view, MotionEvent event) {
        onTap(view, event);
    }

    default void onLongPress(PageView view, MotionEvent event) {
        onSelectStart(view, event);
    }

    default boolean onTouchMove(PageView view, MotionEvent event) {
        return onSelectMove(view, event);
    }

    default void onTouchEnd(PageView view, MotionEvent event) {
        onSelectEnd(view, event);
    }

    /**
     * The scroll distances are passed on in onFling's velocity parameters as they are, with no
     * conversion.
     */
    default boolean onScroll(PageView view, MotionEvent firstEvent, MotionEvent secondEvent, float distanceX, float distanceY) {
        return onFling(view, firstEvent, secondEvent, distanceX, distanceY);
    }

    default String getPageText(EpubPage page) {
        return getPageTitle(page);
    }

    /**
     * Loading and recycling are the host's job; the adapter only reports which page it needs or
     * has freed.
     */
    default void requestPage(EpubPage page) {
        onLoadPage(page);
    }

    default void onPageRecycled(EpubPage page) {
        onRecyclePage(page);
    }

    default boolean isPageCountKnown() {
        return isPaginated();
    }
}

/*
 * Holds the page show mode and page loader, draws through the mode and hands it every touch,
 * reporting each one consumed once a mode is set; the screen size falls back to the view's own
 * size until set, and selection is never active.
 */
package com.elnoren.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.document.BookNote;
import com.elnoren.reader.bookreader.BookPageLoader;
import com.elnoren.reader.bookreader.PageShowMode;

/**
 * Stand-in (old book engine, a renderer that can't be had here): the view that shows a book's
 * pages through its show mode and hands it the touches. Text selection is the native engine's
 * and is not done here: no text is ever selected.
 */
public class BookView extends View {

    /** Told when a long-pressed selection of text should show its menu. */
    public interface OnSelectTextChangeListener {
        void onShowPop(MotionEvent event, boolean downOrUp, BookNote note);
    }

    private PageShowMode pageMode;
    private BookPageLoader bookPageLoader;
    private OnSelectTextChangeListener selectTextChangeListener;
    private int screenWidth;
    private int screenHeight;

    public BookView(Context context) {
        super(context);
    }

    public BookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        if (pageMode != null) {
            pageMode.onSizeChanged();
        }
    }

    public int getScreenWidth() {
        return screenWidth > 0 ? screenWidth : getWidth();
    }

    public int getScreenHeight() {
        return screenHeight > 0 ? screenHeight : getHeight();
    }

    public void setBookPageLoader(BookPageLoader bookPageLoader) {
        this.bookPageLoader = bookPageLoader;
    }

    public void setPageMode(PageShowMode pageMode) {
        this.pageMode = pageMode;
        if (pageMode.getTouchListener() == null && getContext() instanceof PageShowMode.TouchListener) {
            pageMode.setTouchListener((PageShowMode.TouchListener) getContext());
        }
        pageMode.attach(this, bookPageLoader);
        pageMode.resetScroll();
        postInvalidate();
    }

    public PageShowMode getPageMode() {
        return pageMode;
    }

    public void setOnSelectTextChangeListener(OnSelectTextChangeListener listener) {
        selectTextChangeListener = listener;
    }

    public boolean getIsLongPressState() {
        return false;
    }

    public void clearSelection() {
    }

    public int[] getFirstLastLineIndex() {
        return new int[]{0, 0};
    }

    public int[] getCenterLinePoint() {
        return new int[]{getScreenWidth() / 2, getScreenHeight() / 2};
    }

    public int[] getFirstLinePoint() {
        return new int[]{getScreenWidth() / 2, 0};
    }

    public int[] getLastLinePoint() {
        return new int[]{getScreenWidth() / 2, 0};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pageMode != null) {
            pageMode.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pageMode != null && (pageMode.handleTouch(event) || true);
    }
}

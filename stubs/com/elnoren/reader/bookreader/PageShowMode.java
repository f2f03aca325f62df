package com.elnoren.reader.bookreader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

import com.elnoren.core.util.DisplayUtil;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.view.BookView;
import com.elnoren.widget.ReadNoteManager;

/**
 * Stand-in (old book engine, a renderer that can't be had here): how pages are shown in the book
 * view. It keeps the current page and its neighbours from the page loader, places the current one
 * at pageBounds, follows drags, flings and taps, and turns the reader's page when asked (pageTurn).
 */
public abstract class PageShowMode implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    /** What the reader hears of taps on the page. */
    public interface TouchListener {
        boolean onSingleTapUp(MotionEvent e);

        boolean onLongPress(MotionEvent e);

        boolean onDoubleTagUp(MotionEvent e);

        void onPageTouch(MotionEvent ev);
    }

    public boolean isLoading;
    protected Context context;
    protected BookView view;
    protected BookPageLoader loader;
    protected TouchListener touchListener;
    protected ReadNoteManager readNoteManager;
    protected GestureDetector detector;
    protected Scroller scroller;
    protected final RectF pageBounds = new RectF();
    protected final RectF previousPageBounds = new RectF();
    protected final PointF dragAnchor = new PointF();
    protected int viewWidth;
    protected int viewHeight;
    protected float pageGap;
    protected float pageMargin;
    protected boolean isFirstPage;
    protected boolean isLastPage;
    protected int pageTurn;
    protected int edgeNotified;
    protected boolean isDragging;
    protected boolean needsHorizontalClamp;
    protected boolean scrollInterrupted;
    protected boolean preloadEnabled;
    protected BookPage currentPage;
    protected BookPage previousPage;
    protected BookPage nextPage;
    protected int backgroundColor = 0xFFF7F7F7;
    protected int pageColor = 0xFFFFFFFF;
    protected float shadowAlpha = 0.2f;
    protected boolean shadowEnabled = true;
    private final Paint paint = new Paint();
    private int shownPageNo;
    private boolean scrolling;
    private int lastScrollX;
    private int lastScrollY;

    /** Called by the book view that shows this mode. */
    public void attach(BookView view, BookPageLoader loader) {
        this.view = view;
        this.loader = loader;
        this.context = view.getContext();
        pageGap = DisplayUtil.dp2px(context, 8);
        scroller = new Scroller(context);
        detector = new GestureDetector(context, this);
        detector.setOnDoubleTapListener(this);
        relayout();
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public TouchListener getTouchListener() {
        return touchListener;
    }

    public void setReadNoteManager(ReadNoteManager readNoteManager) {
        this.readNoteManager = readNoteManager;
    }

    public void setShadowAlpha(float alpha) {
        shadowAlpha = alpha;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setPageColor(int color) {
        pageColor = color;
    }

    public void setPageMargin(float margin) {
        pageMargin = margin;
        relayout();
    }

    public void setShadowEnabled(boolean enabled) {
        shadowEnabled = enabled;
    }

    public void setPreloadEnabled(boolean enabled) {
        preloadEnabled = enabled;
    }

    protected void setPagePreloadEnabled(BookPage page, boolean enabled) {
        if (page != null) {
            page.setPreload(enabled);
        }
    }

    /** The view's size or the page width changed: the pages are fitted again. */
    public void relayout() {
        if (view == null) {
            return;
        }
        viewWidth = view.getScreenWidth();
        viewHeight = view.getScreenHeight();
        loader.setPageWidth((int) (viewWidth - 2 * pageMargin));
        syncPages();
        needsHorizontalClamp = true;
    }

    public void onSizeChanged() {
        relayout();
        invalidate();
    }

    /** The pages were drawn again (read mode): they are fetched anew. */
    public void refresh() {
        syncPages();
        invalidate();
    }

    public void resetScroll() {
        if (scroller != null) {
            scroller.forceFinished(true);
        }
        scrolling = false;
        edgeNotified = 0;
        pageTurn = 0;
        pageBounds.offsetTo(pageMargin, 0);
    }

    public void updateView() {
        syncPages();
        invalidate();
    }

    protected void invalidate() {
        if (view != null) {
            view.postInvalidate();
        }
    }

    /** Takes the current page and its neighbours from the loader. */
    protected void syncPages() {
        if (loader == null) {
            return;
        }
        int no = loader.getCurPageNo();
        BookReaderInfo info = loader.getBookReaderInfo();
        int first = info == null ? 1 : info.startPage;
        currentPage = loader.getPage(no);
        previousPage = no > first ? loader.getPage(no - 1) : null;
        nextPage = no < loader.getPageCount() ? loader.getPage(no + 1) : null;
        isFirstPage = no <= first;
        isLastPage = no >= loader.getPageCount();
        shownPageNo = no;
        if (currentPage != null) {
            pageBounds.set(pageBounds.left, pageBounds.top, pageBounds.left + currentPage.getWidth(),
                    pageBounds.top + currentPage.getHeight());
        }
        if (previousPage != null) {
            previousPageBounds.set(0, 0, previousPage.getWidth(), previousPage.getHeight());
        }
    }

    protected void reloadPages() {
        syncPages();
    }

    /** A requested turn (pageTurn) moves the reader to the next or previous page. */
    protected void updatePosition() {
        if (pageTurn == 0 || loader == null) {
            return;
        }
        PageInfo pageInfo = new PageInfo(6, loader.getCurPageNo() + pageTurn);
        pageTurn = 0;
        loader.loadPage(pageInfo, false);
        if (context instanceof ReaderListener) {
            ((ReaderListener) context).onPageChanged(pageInfo);
        }
    }

    protected void clampToBounds() {
    }

    protected void onRelease() {
    }

    protected void onReachFirstPage() {
        if (context instanceof ReaderListener) {
            ((ReaderListener) context).showHintMessage("已经是第一页");
        }
    }

    protected void onReachLastPage() {
        if (context instanceof ReaderListener) {
            ((ReaderListener) context).showHintMessage("已经是最后一页");
        }
    }

    /** Stops a running scroll where it is. */
    public void computeScroll() {
        if (scroller != null && !scroller.isFinished()) {
            scroller.forceFinished(true);
        }
    }

    public boolean handleTouch(MotionEvent event) {
        if (detector == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            computeScroll();
            scrolling = false;
            if (touchListener != null) {
                touchListener.onPageTouch(event);
            }
        }
        detector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            isDragging = false;
            onRelease();
        }
        return isLoading;
    }

    /** Draws the background and the current page, first moving it along a running scroll. */
    public void draw(Canvas canvas) {
        if (loader != null && loader.getCurPageNo() != shownPageNo) {
            syncPages();
        }
        drawPages(canvas);
    }

    protected void drawPages(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        if (scroller != null && scroller.computeScrollOffset()) {
            if (!scrolling) {
                scrolling = true;
                lastScrollX = scroller.getStartX();
                lastScrollY = scroller.getStartY();
            }
            pageBounds.offset(scroller.getCurrX() - lastScrollX, scroller.getCurrY() - lastScrollY);
            lastScrollX = scroller.getCurrX();
            lastScrollY = scroller.getCurrY();
            clampToBounds();
            updatePosition();
            invalidate();
        } else {
            scrolling = false;
        }
    }

    protected void drawPage(Canvas canvas, BookPage page, float left, float top, boolean current) {
        if (page == null || page.bitmap == null) {
            return;
        }
        if (shadowEnabled) {
            paint.setColor(0xFF000000);
            paint.setAlpha((int) (shadowAlpha * 255));
            canvas.drawRect(left + 3, top + 3, left + page.getWidth() + 3, top + page.getHeight() + 3, paint);
        }
        paint.setColor(pageColor);
        canvas.drawRect(left, top, left + page.getWidth(), top + page.getHeight(), paint);
        paint.setAlpha(255);
        canvas.drawBitmap(page.bitmap, left, top, paint);
    }

    protected void animateTurn(int turn) {
        if ((turn > 0 && isLastPage) || (turn < 0 && isFirstPage)) {
            if (turn > 0) {
                onReachLastPage();
            } else {
                onReachFirstPage();
            }
            return;
        }
        pageTurn = turn;
        updatePosition();
        resetScroll();
        updateView();
    }

    // -1/1: left/right third, 0: middle
    protected int getTapRegion(MotionEvent e) {
        if (e.getX() < viewWidth / 3) return -1;
        if (e.getX() > viewWidth * 2 / 3) return 1;
        return 0;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    /** A tap in the middle goes to the reader (its tool bars). */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return getTapRegion(e) == 0 && touchListener != null && touchListener.onSingleTapUp(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        isDragging = true;
        pageBounds.offset(-distanceX, -distanceY);
        clampToBounds();
        invalidate();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (touchListener != null) {
            touchListener.onLongPress(e);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return touchListener != null && touchListener.onDoubleTagUp(e);
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
}

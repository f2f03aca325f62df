/*
 * Layers row swiping and a load-more footer on the pull-to-refresh list. On each press the
 * intercept hook finds the pressed row's front view, closes any other open row, and takes the
 * gesture once it moves sideways past the slop. onTouchEvent then slides the front within
 * [-reveal, 0] and on release snaps it open or shut; openedFront holds the single open row. Footer
 * text follows the loading and more-data flags, and visibility follows loadMoreEnabled and the
 * mode. A footer tap, or scrolling stopping at the last row, calls loadMore, which requests one
 * page at a time.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

/**
 * PullToRefreshListView whose rows can be swiped left to uncover actions, with a footer that
 * loads more at the end of the list.
 * <p>
 * A swipeable row is a ViewGroup of two or more children stacked on each other (e.g. a
 * FrameLayout): the last child is the front that slides, the first child lies behind it and
 * its width is how far the front opens (at most half the row).
 */
public class SwipeListView extends PullToRefreshListView implements AbsListView.OnScrollListener {
    public static final int SWIPE_MODE_NONE = 0;
    public static final int SWIPE_MODE_DEFAULT = 1;

    private final int touchSlop;
    /**
     * Starts at NONE, so rows do not swipe until setSwipeMode sets another value.
     */
    private int swipeMode = SWIPE_MODE_NONE;
    private boolean swipeEnabled = true;
    private float downX;
    private float downY;
    private View touchedFront;
    /**
     * The front's translation at the press, so dragging an already open row starts from its open
     * offset.
     */
    private float touchedStart;
    private int touchedReveal;
    private boolean swiping;
    /**
     * The one row front left open, or null; pressing any other row closes it.
     */
    private View openedFront;

    private final TextView footer;
    private boolean footerAdded;
    private boolean hasMoreData;
    private boolean loadMoreEnabled = true;
    private boolean loading;
    private SwipeListMode mode = SwipeListMode.REFRESH_AND_LOAD;
    private OnLoadMoreListener onLoadMoreListener;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        footer.setPadding(0, pad, 0, pad);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        addFooterView(footer, null, false);
        footerAdded = true;
        updateFooter();
        // The list is its own scroll listener; a later setOnScrollListener call replaces it and
        // stops scroll-triggered loading.
        setOnScrollListener(this);
    }

    /** Back to the state of a list before its first page: nothing open, nothing loading. */
    public void init() {
        closeOpenedItems();
        onRefreshComplete();
        loading = false;
        hasMoreData = false;
        updateFooter();
    }

    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public void setMode(SwipeListMode mode) {
        this.mode = mode;
        // NORMAL turns pull-to-refresh off and, through updateFooter, hides the footer.
        setRefreshEnabled(mode != SwipeListMode.NORMAL);
        updateFooter();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
        updateFooter();
    }

    public void setFooterVisible(boolean visible) {
        setLoadMoreEnabled(visible);
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
        updateFooter();
    }

    public void setFooterState(boolean loading, String text) {
        showLoadMoreFooter(loading, text);
    }

    /** Shows the footer as loading (true) or waiting for a tap (false), with text if given. */
    public void showLoadMoreFooter(boolean loading, String text) {
        // Order matters here. updateFooter writes the default text for the new state, then a
        // non-null text overrides it; with null the default stays. A true value also blocks
        // loadMore until loading is cleared again.
        this.loading = loading;
        updateFooter();
        if (text != null) {
            footer.setText(text);
        }
    }

    /** The page asked for by OnLoadMoreListener has arrived. */
    public void finishLoad() {
        loading = false;
        updateFooter();
    }

    public void removeFooter() {
        if (footerAdded) {
            removeFooterView(footer);
            footerAdded = false;
        }
    }

    private void updateFooter() {
        // Text precedence is loading, then more data, then the no-more text. Visibility is set
        // apart from the text, so a hidden footer still gets its text updated.
        boolean shown = loadMoreEnabled && mode != SwipeListMode.NORMAL;
        footer.setVisibility(shown ? View.VISIBLE : View.GONE);
        footer.setText(loading ? "正在加载..." : hasMoreData ? "点击加载更多" : "没有更多了");
    }

    private void loadMore() {
        if (loading || !hasMoreData || !loadMoreEnabled || mode == SwipeListMode.NORMAL
                || onLoadMoreListener == null) {
            return;
        }
        // Set before the listener runs, so further taps or idle scrolls return early. finishLoad
        // or showLoadMoreFooter(false, …) must clear it before another page can be requested.
        loading = true;
        updateFooter();
        onLoadMoreListener.onLoadMore();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer rows. Example: a header, 20 items and a footer
        // make 22, so stopping with position 21 visible loads.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void closeOpenedItem() {
        closeOpenedItems();
    }

    public void closeOpenedItems() {
        if (openedFront != null) {
            // The reference is cleared at once, not when the animation ends.
            openedFront.animate().translationX(0);
            openedFront = null;
        }
    }

    private boolean canSwipe() {
        return swipeEnabled && swipeMode != SWIPE_MODE_NONE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (canSwipe()) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    swiping = false;
                    findTouchedFront((int) ev.getX(), (int) ev.getY());
                    // Opening a different row closes the previous one, so at most one row stays
                    // open.
                    if (openedFront != null && openedFront != touchedFront) {
                        closeOpenedItems();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = ev.getX() - downX;
                    // Either direction counts. A null touchedFront means the press was not on a
                    // swipeable row, so the ListView keeps the gesture for scrolling and pulling.
                    if (touchedFront != null && Math.abs(dx) > touchSlop
                            && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                        swiping = true;
                        return true;
                    }
                    break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swiping) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float x = touchedStart + ev.getX() - downX;
                // Example: with reveal 200 and start 0, a move of -150 gives -150, a move of -300
                // clamps to -200, and any rightward move clamps to 0.
                touchedFront.setTranslationX(Math.max(-touchedReveal, Math.min(0, x)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                // A front past halfway opens: at reveal 200, -150 < -100 snaps to -200 and becomes
                // the open row, while -80 snaps back to 0. An open row dragged right by 120 ends
                // at -80 and closes.
                if (touchedFront.getTranslationX() < -touchedReveal / 2f) {
                    touchedFront.animate().translationX(-touchedReveal);
                    openedFront = touchedFront;
                } else {
                    touchedFront.animate().translationX(0);
                    if (openedFront == touchedFront) {
                        openedFront = null;
                    }
                }
                break;
        }
        return true;
    }

    private void findTouchedFront(int x, int y) {
        touchedFront = null;
        // pointToPosition counts header rows too; subtracting the first visible position turns it
        // into a child index.
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1 && row != footer) {
            ViewGroup group = (ViewGroup) row;
            touchedFront = group.getChildAt(group.getChildCount() - 1);
            touchedStart = touchedFront.getTranslationX();
            // Example: a 300px back view in a 1080px row reveals 300, and a 700px one is capped at
            // 540.
            touchedReveal = Math.min(group.getChildAt(0).getWidth(), row.getWidth() / 2);
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}

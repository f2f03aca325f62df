/*
 * Runs pull-to-refresh as a four-state machine inside the ListView's own touch handling: done,
 * pulling, past-threshold and refreshing. A pull starts only while the list's top is shown. That
 * can happen on the press or on a later move that reaches the top, so an upward scroll can turn
 * into a pull. While a pull grows, moves are consumed so the list does not scroll; all other
 * events still reach the ListView. In the refreshing state every touch passes straight through
 * until onRefreshComplete returns to done.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView that refreshes when pulled down from its top: a header grows with the pull, and
 * releasing it past its full height calls the OnRefreshListener. The header stays shown until
 * onRefreshComplete().
 */
public class PullToRefreshListView extends ListView {
    private static final int STATE_DONE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    private final TextView refreshHeader;
    /**
     * 48dp; a pull of at least this many pixels switches to the release state.
     */
    private final int headerHeight;
    private int state = STATE_DONE;
    /**
     * The y where the current pull began, or -1 while the list was not at its top.
     */
    private float startY = -1;
    private boolean refreshEnabled = true;
    private OnRefreshListener onRefreshListener;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
        refreshHeader = new TextView(context);
        refreshHeader.setGravity(Gravity.CENTER);
        // Sized to 0 before it is added, so the header starts hidden.
        setHeaderHeight(0);
        addHeaderView(refreshHeader, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    /** Hides the header after a refresh the listener started has finished. */
    public void onRefreshComplete() {
        state = STATE_DONE;
        setHeaderHeight(0);
    }

    /**
     * Package-private; SwipeListView turns refresh off through it in its NORMAL mode.
     */
    void setRefreshEnabled(boolean refreshEnabled) {
        this.refreshEnabled = refreshEnabled;
    }

    private void setHeaderHeight(int height) {
        // Header rows need AbsListView.LayoutParams, and setting new params also makes the list
        // lay the row out again.
        refreshHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    private boolean atTop() {
        // True when the first adapter row (the header) is shown with its top not above the top
        // padding; an empty list counts as at the top.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (onRefreshListener == null || !refreshEnabled || state == STATE_REFRESHING) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = atTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startY < 0 && atTop()) {
                    startY = ev.getY();
                }
                // Half the finger's travel since the pull began, or 0 when no pull began. Example:
                // at density 3 the header is 144px, so 250px of travel gives 125 (pull) and 300px
                // gives 150 (release).
                int pulled = startY < 0 ? 0 : (int) ((ev.getY() - startY) / 2);
                if (pulled > 0) {
                    setHeaderHeight(pulled);
                    state = pulled >= headerHeight ? STATE_RELEASE : STATE_PULL;
                    refreshHeader.setText(state == STATE_RELEASE ? "松开刷新" : "下拉刷新");
                    // Keeps the header row at the top while it grows, and returning true stops the
                    // ListView from also scrolling by this move.
                    setSelection(0);
                    return true;
                } else if (state != STATE_DONE) {
                    state = STATE_DONE;
                    setHeaderHeight(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startY = -1;
                if (state == STATE_RELEASE) {
                    state = STATE_REFRESHING;
                    setHeaderHeight(headerHeight);
                    refreshHeader.setText("正在刷新...");
                    onRefreshListener.onRefresh();
                } else if (state == STATE_PULL) {
                    state = STATE_DONE;
                    setHeaderHeight(0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}

/*
 * Splits each pull between the two touch hooks. onInterceptTouchEvent records where a press starts
 * and takes the gesture from the children once the finger has moved down past the touch slop.
 * onTouchEvent then sizes the header to half the finger's travel. On release it either holds the
 * header at full height and notifies, or collapses it. startY of -1 means no press is tracked, and
 * the refreshing flag locks out new pulls until onRefreshComplete clears it.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical container that refreshes when its content is pulled down: a header on top grows with
 * the pull, and releasing it past its full height calls the OnRefreshListener. The header stays
 * shown until onRefreshComplete(). Pulls are taken only while setPullToRefreshEnabled(true).
 */
public class PullToRefreshBaseView extends LinearLayout {
    private final TextView refreshHeader;
    /**
     * The full header height, 48dp, which a pull must reach to refresh, e.g. 96px at density 2.
     */
    private final int headerHeight;
    private final int touchSlop;
    private boolean pullEnabled = true;
    private boolean refreshing;
    private float startY = -1;
    /**
     * The header height of the current pull in pixels, half the finger's downward travel; reset to
     * 0 after each release.
     */
    private int pulled;
    private OnRefreshListener onRefreshListener;

    public PullToRefreshBaseView(Context context) {
        this(context, null);
    }

    public PullToRefreshBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshHeader = new TextView(context);
        refreshHeader.setGravity(Gravity.CENTER);
        // Index 0 puts the header above any child added later, and height 0 keeps it hidden until
        // a pull.
        addView(refreshHeader, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        this.pullEnabled = enabled;
    }

    /** Hides the header after a refresh the listener started has finished. */
    public void onRefreshComplete() {
        refreshing = false;
        setHeaderHeight(0);
    }

    private void setHeaderHeight(int height) {
        refreshHeader.getLayoutParams().height = height;
        // Changing the height in place does not lay the view out again by itself, hence the
        // request.
        refreshHeader.requestLayout();
    }

    private boolean canPull() {
        // With no listener there is nothing to notify, so no pull starts; this also guards the
        // onRefresh call on release.
        return pullEnabled && !refreshing && onRefreshListener != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            startY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && startY >= 0) {
            // Only a downward move past the slop is taken; upward or sideways moves stay with the
            // children, so they can still scroll.
            return ev.getY() - startY > touchSlop;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canPull() || startY < 0) {
            // startY < 0 means the intercept hook recorded no press, so this event is not part of
            // a pull.
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Example at density 2 (header 96px): 200px of travel gives 100, at least 96, so
                // the release text shows; 150px gives 75. Moving above the start clamps to 0.
                pulled = Math.max(0, (int) ((ev.getY() - startY) / 2));
                setHeaderHeight(pulled);
                refreshHeader.setText(pulled >= headerHeight ? "松开刷新" : "下拉刷新");
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startY = -1;
                // The refreshing flag set here makes canPull false, so later gestures pass through
                // until onRefreshComplete.
                if (pulled >= headerHeight) {
                    refreshing = true;
                    setHeaderHeight(headerHeight);
                    refreshHeader.setText("正在刷新...");
                    onRefreshListener.onRefresh();
                } else {
                    setHeaderHeight(0);
                }
                pulled = 0;
                return true;
        }
        return true;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}

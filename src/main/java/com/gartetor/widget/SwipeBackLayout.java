/*
 * Detects an edge swipe in two steps. onInterceptTouchEvent tracks a press within 24dp of the left
 * edge and takes the gesture once it moves right past the touch slop, more across than down.
 * onTouchEvent then waits for the release and notifies only if the finger ended more than a third
 * of the width right of the press. Nothing is moved during the drag. init must run after
 * construction, since until then the edge size and slop are 0.
 */
package com.gartetor.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps a screen's content view and calls the OnSwipeBackListener when the user drags from the
 * left edge to the right by more than a third of the width.
 */
public class SwipeBackLayout extends FrameLayout {
    private OnSwipeBackListener listener;
    private boolean enableGesture = true;
    private int edgeSize;
    private int touchSlop;
    private float downX;
    private float downY;
    private boolean tracking;

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        edgeSize = (int) (24 * getResources().getDisplayMetrics().density);
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    public void setOnSwipeBackListener(OnSwipeBackListener listener) {
        this.listener = listener;
    }

    public View attachTo(View content) {
        return wrap(content);
    }

    /** Puts content inside this layout and returns the layout, to be used as the screen's view. */
    public View wrap(View content) {
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enableGesture) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // A press further right is not tracked, so the children keep its events.
                tracking = downX <= edgeSize;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // Example: a press at x 10 moving to x 40 with 5px of vertical drift is taken once
                // 30 exceeds both the slop and the drift.
                if (tracking && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!tracking) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            tracking = false;
            // Example: a width of 1080 gives a threshold of 360px, so a press at 10 released at
            // 400 (390px) notifies.
            if (event.getX() - downX > getWidth() / 3f && listener != null) {
                listener.onSwipeBack();
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            tracking = false;
        }
        // Returning true while tracking keeps the rest of the gesture coming to this view.
        return true;
    }

    public interface OnSwipeBackListener {
        void onSwipeBack();
    }
}

/*
 * A LinearLayout that takes horizontal drags away from its children and scrolls its own content
 * left by the drag distance, up to the width of its last child. On release it snaps fully open if
 * more than half of that child is uncovered, and shut otherwise. setCanSlide(false) closes the row
 * and turns dragging off.
 */
package com.elnoren.mobile.downloadcenter.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A horizontal row whose last child (the delete action) lies past the right edge: dragging the
 * row left uncovers it, when sliding is allowed.
 */
public class SwipeLeftDeleteItem extends LinearLayout {

    private boolean canSlide = true;
    private float downX;

    public SwipeLeftDeleteItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanSlide(boolean canSlide) {
        this.canSlide = canSlide;
        if (!canSlide) {
            close(false);
        }
    }

    /** Covers the action again. */
    public void close(boolean smooth) {
        scrollTo(0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The start of each gesture is recorded here, because the row's onTouchEvent does not
            // see the down event when a child takes it.
            downX = ev.getX();
        }
        // The gesture is taken from the children only after the finger moves more than 20 px
        // sideways, so plain taps still reach them.
        return canSlide && ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > 20;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSlide || getChildCount() < 2) {
            return super.onTouchEvent(ev);
        }
        View action = getChildAt(getChildCount() - 1);
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE || ev.getActionMasked() == MotionEvent.ACTION_UP) {
            // Leftward drag distance, clamped to 0 .. action width; a drag to the right gives 0.
            int x = (int) Math.max(0, Math.min(action.getWidth(), downX - ev.getX()));
            if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                // With a 200 px action, releasing after 150 px snaps to 200 (open), and releasing
                // after 80 px snaps to 0 (shut).
                x = x > action.getWidth() / 2 ? action.getWidth() : 0;
            }
            scrollTo(x, 0);
        }
        // Consumed, so the rest of the gesture keeps arriving here.
        return true;
    }
}

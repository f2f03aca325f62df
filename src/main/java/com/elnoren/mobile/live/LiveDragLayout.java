/*
 * Lets the user drag one chosen child around this layout, but only while dragging is switched on.
 * Touch events go through a ViewDragHelper: onInterceptTouchEvent lets it claim a gesture, and
 * onTouchEvent feeds it the events. Its callback captures only the chosen view, clamps each move
 * so the view stays inside the layout, and on release stores the final position in the child's
 * margins.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.customview.widget.ViewDragHelper;

/**
 * Holds a small video window that the user can drag inside this layout while dragging is on.
 * The dragged child stays inside the layout's bounds.
 */
public class LiveDragLayout extends RelativeLayout {

    /**
     * Sensitivity 1.0f keeps the helper's default touch slop.
     */
    private final ViewDragHelper dragHelper;
    private View dragView;
    private boolean dragEnable;

    public LiveDragLayout(Context context) {
        this(context, null);
    }

    public LiveDragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Refusing every other child, and everything while dragging is off, leaves those
                // touches to the children themselves.
                return dragEnable && child == dragView;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Example: layout 1080 wide, child 320 wide, so left is kept in 0..760; -40
                // becomes 0 and 900 becomes 760. A child wider than the layout gets a negative
                // upper bound, which max turns into 0.
                return Math.max(0, Math.min(left, getWidth() - child.getWidth()));
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return Math.max(0, Math.min(top, getHeight() - child.getHeight()));
            }

            @Override
            public void onViewReleased(View child, float xvel, float yvel) {
                // keep the dropped position over later layout passes
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                // The cast holds because children of a RelativeLayout get
                // RelativeLayout.LayoutParams, which extend MarginLayoutParams.
                lp.leftMargin = child.getLeft();
                lp.topMargin = child.getTop();
                child.setLayoutParams(lp);
            }
        });
    }

    public void setDragView(View view) {
        dragView = view;
    }

    public void setDragEnable(boolean enable) {
        dragEnable = enable;
    }

    public boolean isDragEnable() {
        return dragEnable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With dragging off the layout never intercepts, so the children keep all their touches.
        return dragEnable && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragEnable) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Returning true only over the drag view keeps that gesture's later events coming here; a
        // down event elsewhere returns false and the rest of that gesture goes elsewhere.
        return dragView != null && dragHelper.isViewUnder(dragView, (int) event.getX(), (int) event.getY());
    }
}

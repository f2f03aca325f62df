/*
 * Reserves and paints a gap after every item of a RecyclerView. getItemOffsets opens height pixels
 * below each row when orientation is 0, or to the right of each column for any other value, and
 * onDraw fills each such gap with the divider drawable.
 */
package com.gartetor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a divider drawable under each row of a vertical list (orientation 0), or right of each
 * column of a horizontal one, height pixels thick.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final int height;
    private final Drawable divider;

    public DividerItemDecoration(Context context, int orientation, int height, Drawable divider) {
        this.orientation = orientation;
        this.height = height;
        this.divider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The gap is added after every item, the last one included.
        if (orientation == 0) {
            outRect.set(0, 0, 0, height);
        } else {
            outRect.set(0, 0, height, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // With no drawable the offsets are still applied, so the gaps stay empty.
        if (divider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == 0) {
                // Spans the parent's width minus its side padding.
                divider.setBounds(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + height);
            } else {
                divider.setBounds(child.getRight(), child.getTop(), child.getRight() + height, child.getBottom());
            }
            divider.draw(c);
        }
    }
}

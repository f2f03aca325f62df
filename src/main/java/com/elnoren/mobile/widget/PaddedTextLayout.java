/*
 * Both the measure pass and the layout pass walk the visible children with the same wrap rule, so
 * a change to one pass must be made to the other, or children will land outside the measured rows.
 * Each child's own padding is replaced by this layout's values on every measure. The setters
 * request a new layout so that the next pass uses the new values.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps to a new row when a child no longer fits, like
 * words in a line of text. Children are spaced by the text margin; the horizontal and vertical
 * padding are added around each child.
 */
public class PaddedTextLayout extends ViewGroup {

    private int paddingHor;
    private int paddingVertical;
    private int textMargin;

    public PaddedTextLayout(Context context) {
        super(context);
    }

    public PaddedTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPaddingHor(int paddingHor) {
        this.paddingHor = paddingHor;
        requestLayout();
    }

    public void setPaddingVertical(int paddingVertical) {
        this.paddingVertical = paddingVertical;
        requestLayout();
    }

    public void setTextMargin(int textMargin) {
        this.textMargin = textMargin;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int rowHeight = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.setPadding(paddingHor, paddingVertical, paddingHor, paddingVertical);
            // A child asking for MATCH_PARENT takes what is left of its row, at least a third.
            LayoutParams lp = child.getLayoutParams();
            int childWidthSpec;
            if (lp != null && lp.width == LayoutParams.MATCH_PARENT) {
                // x already includes the textMargin after the previous child. Example: with
                // maxWidth 300 and x 250, 50 is left, which is under a third (100), so the child
                // gets all 300 and then wraps to a new row; with x 150 it gets exactly 150 and
                // stays on the row.
                int rest = maxWidth - x;
                if (rest < maxWidth / 3) {
                    rest = maxWidth;
                }
                childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(rest, 0), MeasureSpec.EXACTLY);
            } else {
                childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(maxWidth, 0), MeasureSpec.AT_MOST);
            }
            // The height is left unbounded, so a child takes the height its content needs.
            child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            // The x > 0 test keeps the first child of a row on that row even when it is wider than
            // the row, instead of wrapping before it.
            if (x > 0 && x + w > maxWidth) {
                height += rowHeight + textMargin;
                x = 0;
                rowHeight = 0;
            }
            x += w + textMargin;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // Rows are separated by textMargin, with none after the last row; an empty layout measures
        // to its vertical padding only.
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        // The width always takes the full spec size, whatever the spec's mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                y += rowHeight + textMargin;
                x = 0;
                rowHeight = 0;
            }
            child.layout(getPaddingLeft() + x, y, getPaddingLeft() + x + w, y + h);
            x += w + textMargin;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}

/*
 * Lays out the cells of a GridAdapter in rows of equal-width cells inside a vertical LinearLayout,
 * with no scrolling. refresh empties the rows and asks the adapter for each cell, passing in the
 * view it returned for that position last time. It keeps the new views in cells for the next
 * refresh. Every cell gets click and long-click listeners that report the view and its position.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid that does not scroll (it sits inside a list header): the adapter's cells in rows of
 * COLUMNS equal columns. refresh() rebuilds the rows, handing each cell its old view for reuse.
 */
public class TopicGridView extends LinearLayout {

    private static final int COLUMNS = 4;

    private GridAdapter adapter;
    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;
    /**
     * Views from the last refresh, indexed by position, offered back to the adapter as
     * convertView.
     */
    private final List<View> cells = new ArrayList<>();

    public interface GridAdapter {
        int getCount();

        View getView(View convertView, int position);
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface ItemLongClickListener {
        boolean onItemLongClick(View view, int position);
    }

    public TopicGridView(Context context) {
        this(context, null);
    }

    public TopicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdpter(GridAdapter adapter) {
        this.adapter = adapter;
        refresh();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(ItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public void refresh() {
        // Each cell is detached from its old row first, because a view that still has a parent
        // cannot be added to a new row.
        for (int i = 0; i < getChildCount(); i++) {
            ((ViewGroup) getChildAt(i)).removeAllViews();
        }
        removeAllViews();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        LinearLayout row = null;
        for (int position = 0; position < count; position++) {
            View cell = adapter.getView(position < cells.size() ? cells.get(position) : null, position);
            if (position < cells.size()) {
                cells.set(position, cell);
            } else {
                cells.add(cell);
            }
            // A new row starts at positions 0, 4, 8 and so on, so row is always set before the
            // first cell is added to it.
            if (position % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                // The weight sum stays 4 even for a short last row: with 6 cells, the second row's
                // two cells each take a quarter of the width, leaving the right half empty.
                row.setWeightSum(COLUMNS);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            bindListeners(cell, position);
            row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void bindListeners(final View cell, final int position) {
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(cell, position);
                }
            }
        });
        cell.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns false when no listener is set, so the long press is not consumed.
                return itemLongClickListener != null && itemLongClickListener.onItemLongClick(cell, position);
            }
        });
    }
}

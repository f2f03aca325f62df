package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Head of the receiver pickers: one row per receiver source (departments, groups, chat groups,
 * ...), reported by its title when tapped, and below them the "recent" label of the history
 * list, hidden until there is history.
 */
public class NotifyHeaderView extends LinearLayout {

    private final LinearLayout rowsLayout;
    private final LinearLayout llheader2;
    private OnHeaderClickListener onHeaderClickListener;

    public NotifyHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        rowsLayout = new LinearLayout(context);
        rowsLayout.setOrientation(VERTICAL);
        addView(rowsLayout);
        llheader2 = new LinearLayout(context);
        // The row stays hidden until the owner shows it through getLlheader2 once there is
        // history.
        llheader2.setVisibility(GONE);
        TextView recentView = new TextView(context);
        recentView.setText("最近");
        recentView.setTextColor(Color.parseColor("#999999"));
        recentView.setPadding(dp(12), dp(8), dp(12), dp(8));
        llheader2.addView(recentView);
        addView(llheader2);
    }

    private int dp(int value) {
        // Converts dp to px, truncating the result, e.g. 12 at density 1.5 gives 18.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public void setData(String[] titles) {
        // The old rows are dropped, so each call replaces them. titles must not be null.
        rowsLayout.removeAllViews();
        for (final String title : titles) {
            TextView row = new TextView(getContext());
            row.setText(title);
            row.setTextSize(16);
            row.setPadding(dp(12), dp(14), dp(12), dp(14));
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row stays marked as selected until resetSelection clears it.
                    v.setSelected(true);
                    if (onHeaderClickListener != null) {
                        // Only the title is reported, so listeners tell rows apart by their text.
                        // Two equal titles can't be told apart.
                        onHeaderClickListener.onHeaderClick(title);
                    }
                }
            });
            rowsLayout.addView(row);
        }
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        this.onHeaderClickListener = listener;
    }

    /** The "recent" label row above the history list. */
    public View getLlheader2() {
        return llheader2;
    }

    public void reset() {
        // Only the selection is cleared; the rows and the listener stay.
        resetSelection();
    }

    /** Clears the tapped state of the rows when the picker comes back from a source. */
    public void resetSelection() {
        for (int i = 0; i < rowsLayout.getChildCount(); i++) {
            rowsLayout.getChildAt(i).setSelected(false);
        }
    }

    public interface OnHeaderClickListener {
        void onHeaderClick(String title);
    }
}

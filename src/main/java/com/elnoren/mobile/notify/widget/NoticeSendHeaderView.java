/*
 * Builds its whole row in code as a horizontal inner layout. It holds the icon, then a label that
 * takes the spare width, then the time at the right end. showHeader and hideHeader switch only
 * that inner layout between VISIBLE and GONE. The outer view stays in the list as its header and
 * shrinks to no height while the inner layout is gone.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Header row of the received-notice list that leads to the notices the user sent: an icon, a label
 * and the time of the latest one. Hidden, it takes no room in the list.
 */
public class NoticeSendHeaderView extends LinearLayout {

    private final LinearLayout contentView;
    private final ImageView iconView;
    private final TextView labelView;
    private final TextView timeView;

    public NoticeSendHeaderView(Context context) {
        super(context);
        // 12 dp in px for this screen, used for the inner padding and for the gaps on each side of
        // the label.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        contentView = new LinearLayout(context);
        contentView.setGravity(Gravity.CENTER_VERTICAL);
        contentView.setPadding(padding, padding, padding, padding);
        iconView = new ImageView(context);
        contentView.addView(iconView);
        labelView = new TextView(context);
        labelView.setPadding(padding, 0, padding, 0);
        labelView.setTextSize(16);
        // Width 0 with weight 1 gives the label all the width the icon and the time leave over,
        // which pushes the time to the right edge.
        contentView.addView(labelView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        timeView = new TextView(context);
        // Opaque grey; the text sizes here are in sp, the unit setTextSize(float) uses.
        timeView.setTextColor(0xFF999999);
        timeView.setTextSize(12);
        contentView.addView(timeView);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setLabel(String label) {
        labelView.setText(label);
    }

    public void setLabelTextColor(int color) {
        labelView.setTextColor(color);
    }

    public void setTvTime(String time) {
        timeView.setText(time);
    }

    public void showHeader() {
        contentView.setVisibility(View.VISIBLE);
    }

    public void hideHeader() {
        // GONE rather than INVISIBLE, so the hidden row takes no height.
        contentView.setVisibility(View.GONE);
    }
}

package com.elnoren.mobile.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tip a list shows when it has nothing to show.
 */
public class NoDataTipView extends LinearLayout {
    private final TextView tvTip;

    /**
     * Only the layout constructor exists, so this view comes from XML.
     */
    public NoDataTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        tvTip = new TextView(context);
        addView(tvTip);
    }

    /** Clears the tip and hides the view. */
    public void reset() {
        // setTipText does not make the view visible again; callers do that.
        tvTip.setText(null);
        setVisibility(GONE);
    }

    public void setTipText(String text) {
        tvTip.setText(text);
    }
}

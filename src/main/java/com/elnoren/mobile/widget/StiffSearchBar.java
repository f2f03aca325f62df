package com.elnoren.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * A fixed search box shown at the top of a list: it only shows a hint and is tapped to open the
 * real search screen (through the view's click listener).
 */
public class StiffSearchBar extends LinearLayout {

    public StiffSearchBar(Context context) {
        this(context, null);
    }

    public StiffSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 10 dp in pixels, e.g. 30 px at density 3.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        TextView hintView = new TextView(context);
        hintView.setGravity(Gravity.CENTER);
        hintView.setText(R.string.cloud_search_hint);
        hintView.setTextColor(0xFF999999);
        // The hint spans the full width and is centred by its own gravity.
        addView(hintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        // GONE, not INVISIBLE, so a hidden bar takes no room.
        setVisibility(GONE);
    }
}

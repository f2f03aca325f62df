/*
 * Builds its five children in code inside a RelativeLayout and exposes them as public fields, so
 * screens set text, visibility and listeners on them directly. The title is centred on the whole
 * bar, not between the buttons, and the select-all button, also hidden at first, sits just left of
 * the right button.
 */
package com.elnoren.mobile.chat.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Title bar: back button on the left, title in the middle, an action button on the right, and an
 * anchor along the bottom edge for pop-up tips. Back and right start hidden.
 */
public class TitleBarView extends RelativeLayout {
    public Button btnBack;
    public TextView tvMainTitle;
    public Button btnRight;
    public Button selectAllButton;
    public View anchorView;

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        btnBack = new Button(context);
        btnBack.setText("<");
        btnBack.setVisibility(GONE);
        // Until a screen sets its own listener, back behaves like the back key.
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Activity context can be sent back; with any other context the tap does
                // nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
        LayoutParams left = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        left.addRule(ALIGN_PARENT_LEFT);
        left.addRule(CENTER_VERTICAL);
        addView(btnBack, left);

        tvMainTitle = new TextView(context);
        tvMainTitle.setGravity(Gravity.CENTER);
        tvMainTitle.setTextSize(18);
        LayoutParams center = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        center.addRule(CENTER_IN_PARENT);
        addView(tvMainTitle, center);

        btnRight = new Button(context);
        btnRight.setVisibility(GONE);
        LayoutParams right = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        right.addRule(ALIGN_PARENT_RIGHT);
        right.addRule(CENTER_VERTICAL);
        // The right button needs an id so the select-all button's LEFT_OF rule can refer to it,
        // and it is set before either button is added.
        btnRight.setId(generateViewId());
        addView(btnRight, right);

        selectAllButton = new Button(context);
        selectAllButton.setVisibility(GONE);
        LayoutParams beforeRight = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        beforeRight.addRule(LEFT_OF, btnRight.getId());
        beforeRight.addRule(CENTER_VERTICAL);
        addView(selectAllButton, beforeRight);

        anchorView = new View(context);
        // Zero height across the full width means it draws nothing and only gives pop-ups a
        // position at the bar's bottom edge.
        LayoutParams bottom = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        bottom.addRule(ALIGN_PARENT_BOTTOM);
        addView(anchorView, bottom);
    }
}

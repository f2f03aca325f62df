package com.elnoren.fanya.aphone.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The footer of the task board that unfolds the ended tasks; show() and hide() toggle it.
 */
public class TaskFoldFooterView extends TextView {

    public TaskFoldFooterView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // 12 dp top and bottom, none at the sides: 24 px each at density 2.0.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        setTextColor(0xFF0099FF);
    }

    public void setFooterText(String text) {
        setText(text);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        // GONE rather than INVISIBLE, so a hidden footer takes no space.
        setVisibility(GONE);
    }
}

package com.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading state of a page: a spinner while it loads, then hidden, or the error message when the
 * load failed.
 */
public class LoadingView extends LinearLayout {

    private final ProgressBar progressBar;
    private final TextView messageView;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);
        progressBar = new ProgressBar(context);
        messageView = new TextView(context);
        addView(progressBar);
        addView(messageView);
        // Hidden until loadBegin, so a page that never loads shows nothing.
        setVisibility(GONE);
    }

    public void loadBegin() {
        progressBar.setVisibility(VISIBLE);
        messageView.setVisibility(GONE);
        setVisibility(VISIBLE);
    }

    /** Hides the view, or shows the message when the load failed and has one. */
    public void loadEnd(boolean success, String message) {
        // A failure without a message is hidden just like a success, and no error is shown.
        if (success || message == null) {
            setVisibility(GONE);
            return;
        }
        // Only the failure path hides the spinner; the next loadBegin shows it again and hides the
        // message.
        progressBar.setVisibility(GONE);
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        setVisibility(VISIBLE);
    }
}

/*
 * A code-built dialog whose title, message, custom panel and two buttons live in one vertical
 * LinearLayout made in the constructor. The title and both buttons start GONE and only appear once
 * their setter runs, so a caller shows just the parts it sets. Every setter returns this for
 * chaining, and both button setters go through bindButton, which wires the click to the listener
 * and then to dismiss.
 */
package com.elnoren.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A yes/no dialog: an optional title, a message and up to two buttons. The setters chain, and a
 * button runs its listener (if any) and then closes the dialog.
 */
public class ConfirmDialog extends Dialog {
    /**
     * Hidden until setTitleText or setTitle supplies text.
     */
    private final TextView titleView;
    private final TextView messageView;
    /**
     * Empty until setCustomView puts a view here.
     */
    private final FrameLayout customPanel;
    private final Button negativeButton;
    private final Button positiveButton;

    public ConfirmDialog(Context context) {
        super(context);
        // requestWindowFeature has to come before setContentView below; calling it once content
        // was added makes Android throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Sixteen density-independent pixels in pixels: at density 2.0 pad is 32, giving 16 px
        // bottom padding on root.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setVisibility(View.GONE);
        root.addView(titleView);
        messageView = new TextView(context);
        messageView.setTextSize(16);
        // Half a pad above the message and a full pad below it separate it from the title and from
        // the custom panel.
        messageView.setPadding(0, pad / 2, 0, pad);
        root.addView(messageView);
        customPanel = new FrameLayout(context);
        root.addView(customPanel);
        LinearLayout buttons = new LinearLayout(context);
        // Buttons are right-aligned in left-to-right layouts; the negative button is added first,
        // so the positive one sits at the end.
        buttons.setGravity(Gravity.END);
        negativeButton = new Button(context);
        // Both buttons stay GONE until bound, so a dialog given only setPositiveButton shows a
        // single button.
        negativeButton.setVisibility(View.GONE);
        buttons.addView(negativeButton);
        positiveButton = new Button(context);
        positiveButton.setVisibility(View.GONE);
        buttons.addView(positiveButton);
        root.addView(buttons);
        setContentView(root);
    }

    public ConfirmDialog setTitleText(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    /** Dialog's own title call shows the title in this dialog's view. */
    @Override
    public void setTitle(CharSequence title) {
        setTitleText(title);
    }

    public ConfirmDialog setMessage(CharSequence message) {
        messageView.setText(message);
        return this;
    }

    public ConfirmDialog setMessage(int resId) {
        return setMessage(getContext().getText(resId));
    }

    /**
     * Shows the view (e.g. an input field) between the message and the buttons.
     */
    public ConfirmDialog setCustomView(View view) {
        // Clearing first makes a second call replace the earlier view rather than stacking it; a
        // view that already has a parent makes addView throw IllegalStateException.
        customPanel.removeAllViews();
        customPanel.addView(view);
        return this;
    }

    public ConfirmDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        bindButton(positiveButton, text, listener, DialogInterface.BUTTON_POSITIVE);
        return this;
    }

    public ConfirmDialog setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(getContext().getText(resId), listener);
    }

    public ConfirmDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        bindButton(negativeButton, text, listener, DialogInterface.BUTTON_NEGATIVE);
        return this;
    }

    public ConfirmDialog setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(getContext().getText(resId), listener);
    }

    /**
     * which is passed on so a listener shared by both buttons can tell them apart; calling this
     * again replaces the text and the previous listener.
     */
    private void bindButton(Button button, CharSequence text, final DialogInterface.OnClickListener listener,
                            final int which) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(ConfirmDialog.this, which);
                }
                // Runs even when listener is null, so any bound button always closes the dialog.
                dismiss();
            }
        });
    }
}

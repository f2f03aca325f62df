/*
 * Inflates popup_notice_actions as a full-width, wrap-height, focusable popup and sends the taps
 * on all four rows to its own onClick. That method maps the tapped view's id to one listener
 * method. The listener is read at tap time, so it may be set after construction.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;

/**
 * Bottom menu of a sent notice: re-edit and resend, edit the receivers, forward, or cancel. Each
 * choice dismisses the popup and is passed to the OnActionListener.
 */
public class NoticeActionPopup extends PopupWindow implements View.OnClickListener {

    private OnActionListener listener;

    public NoticeActionPopup(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_notice_actions, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent background drawable; PopupWindow needs a background set to close on an
        // outside tap on older platform levels.
        setBackgroundDrawable(new ColorDrawable(0));
        View view = getContentView();
        view.findViewById(R.id.tv_resend).setOnClickListener(this);
        view.findViewById(R.id.tv_edit_receiver).setOnClickListener(this);
        view.findViewById(R.id.tv_forward).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dismissed before the listener check, so the popup closes even when no listener is set.
        dismiss();
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_resend) {
            listener.onResend();
        } else if (id == R.id.tv_edit_receiver) {
            listener.onEditReceiver();
        } else if (id == R.id.tv_forward) {
            listener.onForward();
        } else {
            // Any other id, which here can only be tv_cancel, counts as cancel.
            listener.onCancel();
        }
    }

    public interface OnActionListener {
        void onResend();

        void onEditReceiver();

        void onForward();

        void onCancel();
    }
}

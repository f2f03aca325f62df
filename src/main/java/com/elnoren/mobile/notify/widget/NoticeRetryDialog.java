package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.content.DialogInterface;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;

/**
 * Shown when the server refuses a notice with a result the user can answer (-1 or -2): the
 * server's message with cancel and confirm. Confirming hands the message back to the listener.
 */
public class NoticeRetryDialog extends ConfirmDialog {

    private CharSequence message;
    private OnConfirmListener onConfirmListener;

    public NoticeRetryDialog(Context context) {
        super(context);
    }

    /**
     * Forgets the previous message and listener before the dialog is used again.
     */
    public void reset() {
        message = null;
        onConfirmListener = null;
        // This calls the superclass directly, so the stored message stays null rather than
        // becoming "".
        super.setMessage("");
    }

    @Override
    public ConfirmDialog setMessage(CharSequence message) {
        // The message is kept so that confirming reports the text actually shown.
        this.message = message;
        return super.setMessage(message);
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.onConfirmListener = listener;
    }

    public void showDialog() {
        // The confirm handler reads the listener and message only when tapped, so values set after
        // showDialog still apply.
        setNegativeButton(R.string.cancel, null);
        setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onConfirmListener != null) {
                    // A null message is reported as "" rather than null.
                    onConfirmListener.onConfirm(message == null ? "" : message.toString());
                }
            }
        });
        show();
    }

    public interface OnConfirmListener {
        void onConfirm(String pickStr);
    }
}

package com.elnoren.reader;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * The reader's yes/no dialog: a message over cancel and confirm (R.id.tv_cancel / R.id.tv_confirm),
 * both handed to one listener, which tells them apart by id.
 */
public class ConfirmDialog extends Dialog {

    public ConfirmDialog(Context context, String message, View.OnClickListener listener) {
        super(context);
        // Must come before setContentView; Android throws if a window feature is requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wifi_punch_confirm_cancel_dialog);
        ((TextView) findViewById(R.id.tv_message)).setText(message);
        // Neither button dismisses the dialog here; the listener has to do that.
        findViewById(R.id.tv_cancel).setOnClickListener(listener);
        findViewById(R.id.tv_confirm).setOnClickListener(listener);
    }
}

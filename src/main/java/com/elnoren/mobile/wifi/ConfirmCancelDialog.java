/*
 * Shows a two-button confirmation dialog whose message and click handler are gathered by the
 * nested builder and passed to the package-private constructor. The layout is inflated and its
 * views wired only in onCreate, so the message is applied when the dialog is first shown, not when
 * it is built. Both buttons share one listener, which must tell them apart by the clicked view.
 */
package com.elnoren.mobile.wifi;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * 描述:wifi打卡
 */
public class ConfirmCancelDialog extends Dialog {

    private String message;
    private TextView cancelTv, messageTv, confirmTv;
    private View.OnClickListener clickListener;


    public static class ConfirmDialogBuilder {

        private Context context;
        private String message;
        private View.OnClickListener clickListener;

        public ConfirmDialogBuilder(Context context, View.OnClickListener clickListener) {
            this.context = context;
            this.clickListener = clickListener;
        }

        public ConfirmDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public ConfirmCancelDialog build() {
            return new ConfirmCancelDialog(this.context, this);
        }
    }

    /**
     * Outside the package, only the builder's build() reaches this; on that path the context
     * argument and builder.context are the same object.
     */
    ConfirmCancelDialog(@NonNull Context context, ConfirmDialogBuilder builder) {
        super(context, R.style.wifipunch_dialog_style);
        this.message = builder.message;
        this.clickListener = builder.clickListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_punch_confirm_cancel_dialog);
        bindViews();
    }


    private void bindViews() {
        cancelTv = findViewById(R.id.tv_cancel);
        messageTv = findViewById(R.id.tv_message);
        confirmTv = findViewById(R.id.tv_confirm);
        if (clickListener != null) {
            cancelTv.setOnClickListener(clickListener);
            confirmTv.setOnClickListener(clickListener);
        }
        // A null or empty message leaves whatever text the layout defines.
        if (!TextUtils.isEmpty(message)) {
            messageTv.setText(message);
        }
    }


}

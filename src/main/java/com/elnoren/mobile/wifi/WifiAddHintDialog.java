/*
 * Shows a hint dialog with a message and a close control, created through the nested builder. The
 * builder only collects the message and a listener, and the views are looked up and filled in
 * onCreate. The close control and the message text both call the same listener, so the listener
 * must tell them apart by the clicked view if that matters.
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
 * 描述:添加wifi提示dialog
 */
public class WifiAddHintDialog extends Dialog {

    private String message;
    private TextView closeTv, messageTv;
    private View.OnClickListener clickListener;


    public static class WifiAddHintDialogBuilder {

        private Context context;
        private String message;
        private View.OnClickListener clickListener;

        public WifiAddHintDialogBuilder(Context context, View.OnClickListener clickListener) {
            this.context = context;
            this.clickListener = clickListener;
        }

        public WifiAddHintDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public WifiAddHintDialog build() {
            return new WifiAddHintDialog(this.context, this);
        }
    }

    /**
     * Package-private: from outside the package, the builder's build() is the way in.
     */
    WifiAddHintDialog(@NonNull Context context, WifiAddHintDialogBuilder builder) {
        super(context, R.style.wifipunch_dialog_style);
        this.message = builder.message;
        this.clickListener = builder.clickListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_add_dialog_hint);
        bindViews();
    }


    private void bindViews() {
        closeTv = findViewById(R.id.closeTv);
        messageTv = findViewById(R.id.messageTv);
        if (clickListener != null) {
            closeTv.setOnClickListener(clickListener);
            messageTv.setOnClickListener(clickListener);
        }
        // A null or empty message leaves the layout's text.
        if (!TextUtils.isEmpty(message)) {
            messageTv.setText(message);
        }
    }


}

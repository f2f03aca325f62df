/*
 * Shows the dialog that follows a punch, built through the nested builder from a time string, a
 * click listener and an afterWork flag. The views are looked up in onCreate, which then fills in
 * the time and picks one of two styles; the afterWork flag chooses the time's text colour, the
 * icon and the hint string together. The close control and the time text share the same listener.
 */
package com.elnoren.mobile.wifi;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * 描述：打卡成功窗口dialog
 */
public class PunchSuccessDialog extends Dialog {

    private String time;
    private TextView closeTv, timeTv;
    private TextView hintTv;
    /**
     * Taken from the builder and used to read colours and strings when the views are bound.
     */
    private Context context;
    private View.OnClickListener clickListener;
    private boolean afterWork;
    private ImageView iconIv;


    public static class PunchSuccessDialogBuilder {

        private Context context;
        private String time;
        private View.OnClickListener clickListener;
        /**
         * Defaults to false, so a builder that never calls setAfterWork produces the non-afterWork
         * style.
         */
        private boolean afterWork;

        public PunchSuccessDialogBuilder(Context context, View.OnClickListener clickListener) {
            this.context = context;
            this.clickListener = clickListener;
        }

        public PunchSuccessDialogBuilder setTime(String time) {
            this.time = time;
            return this;
        }

        public PunchSuccessDialogBuilder setAfterWork(boolean afterWork) {
            this.afterWork = afterWork;
            return this;
        }

        public PunchSuccessDialog build() {
            return new PunchSuccessDialog(this.context, this);
        }
    }

    /**
     * The context passed to super and builder.context are the same object when the dialog is
     * created through build().
     */
    PunchSuccessDialog(@NonNull Context context, PunchSuccessDialogBuilder builder) {
        super(context, R.style.wifipunch_dialog_style);
        this.context = builder.context;
        this.time = builder.time;
        this.clickListener = builder.clickListener;
        this.afterWork = builder.afterWork;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_punch_success_dialog);
        bindViews();
    }


    private void bindViews() {
        hintTv = findViewById(R.id.punch_card_hint_textview);
        closeTv = findViewById(R.id.closeTv);
        timeTv = findViewById(R.id.timeTv);
        iconIv = findViewById(R.id.punch_card_iv);
        if (clickListener != null) {
            closeTv.setOnClickListener(clickListener);
            timeTv.setOnClickListener(clickListener);
        }
        // An empty time keeps the layout's own text.
        if (!TextUtils.isEmpty(time)) {
            timeTv.setText(time);
        }
        // Each branch sets all three of colour, icon and hint, so neither style inherits values
        // from the layout.
        if (afterWork) {
            timeTv.setTextColor(context.getResources().getColor(R.color.color_ffd400));
            iconIv.setImageResource(R.drawable.punch_after_work_icon);
            hintTv.setText(context.getResources().getString(R.string.punch_after_work_success));
        } else {
            timeTv.setTextColor(context.getResources().getColor(R.color.elnoren_blue));
            iconIv.setImageResource(R.drawable.wifi_punch_success_location_icon);
            hintTv.setText(context.getResources().getString(R.string.punch_card_success));
        }
    }


}

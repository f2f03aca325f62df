package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.event.CallDurationEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The small floating window shown over other screens while a call goes on: a phone icon with the
 * call duration under it (the "calling" text until the call is answered). Tapping it is handled
 * by whoever adds it.
 */
public class CallFloatView extends AppCompatTextView {

    public CallFloatView(Context context) {
        super(context);
        int padding = getResources().getDimensionPixelSize(R.dimen.call_float_padding);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.bg_call_float);
        setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.item_chat_voice, 0, 0);
        setTextColor(getResources().getColor(R.color.call_float_text));
        // The value is taken in sp.
        setTextSize(12);
        // This text stays until the first CallDurationEvent replaces it.
        setText(R.string.call_calling);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The view is registered only while attached, so a removed window gets no events and is
        // not held by the bus. Attach and detach come in pairs, so each attachment registers
        // exactly once.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallDuration(CallDurationEvent event) {
        setText(event.getText());
    }
}

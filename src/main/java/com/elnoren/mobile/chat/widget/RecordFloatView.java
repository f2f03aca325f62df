/*
 * Shows a red oval badge whose text follows recording events. Between startTiming and stopTiming
 * it is subscribed to the event bus and writes each RecordTimeEvent as minutes and seconds, and
 * setPause(true) shows the paused text until the next such event.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.event.RecordTimeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The floating round badge shown while recording: the time recorded (mm:ss) while timing, the
 * word "paused" while the recording is paused.
 */
public class RecordFloatView extends TextView {
    /**
     * Formats an elapsed time in milliseconds and drops hours, so 3,675,000 ms shows "01:15".
     */
    private final SimpleDateFormat format = new SimpleDateFormat("mm:ss");
    private boolean timing;

    public RecordFloatView(Context context) {
        super(context);
        // Zero offset keeps a duration, read as a time since the epoch, from being shifted by the
        // local zone.
        format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(0xFFE53935);
        setBackground(background);
    }

    /**
     * Only true changes the text; false leaves it for the next time event to overwrite.
     */
    public void setPause(boolean pause) {
        if (pause) {
            setText(R.string.record_paused);
        }
    }

    public void startTiming() {
        timing = true;
        // Guards against registering twice, which the event bus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void stopTiming() {
        timing = false;
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecordTime(RecordTimeEvent event) {
        if (timing) {
            setText(format.format(new Date(event.getTime())));
        }
    }
}

/*
 * Draws a filled circle centred in the view, whose radius follows the reported volume and, while
 * beating, a 600 ms pulse. startAnimation sets beating and resets the pulse start so the phase
 * begins at zero. onDraw then schedules another draw every 50 ms while beating is set, so the
 * pulse keeps running without outside calls. setEndCallback clears beating and volume after its
 * delay, redraws once at the resting size and then calls the callback.
 */
package com.elnoren.mobile.graphicwork;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The recorder's beating circle: it beats while recording, grows with the voice volume, and on
 * setEndCallback finishes the current beat, stops and calls the callback.
 */
public class HeartBeatShapeView1 extends View {

    private static final long BEAT_MS = 600;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean beating;
    private int volume;
    private long beatStart;

    public HeartBeatShapeView1(Context context) {
        this(context, null);
    }

    public HeartBeatShapeView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF0099FF);
    }

    public void startAnimation() {
        beating = true;
        beatStart = System.currentTimeMillis();
        invalidate();
    }

    /** Volume 0-30, as the speech engine reports it. */
    public void setVolume(int volume) {
        // Clamping keeps the radius within the view, so an input of 45 becomes 30 and an input of
        // -3 becomes 0.
        this.volume = Math.max(0, Math.min(30, volume));
        invalidate();
    }

    public void setEndCallback(final HeartBeatEndCallback callback) {
        // The delay is BEAT_MS while beating and zero otherwise. The runnable runs on the view's
        // UI thread, so the state change, the redraw and the callback happen there in that order.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                beating = false;
                volume = 0;
                invalidate();
                if (callback != null) {
                    callback.onEnd();
                }
            }
        }, beating ? BEAT_MS : 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float max = Math.min(getWidth(), getHeight()) / 2f;
        float phase = beating ? ((System.currentTimeMillis() - beatStart) % BEAT_MS) / (float) BEAT_MS : 0f;
        // Example: a 200 by 100 view gives a max of 50; with volume 15 and phase 0.5 the radius is
        // 50 * (0.5 + 0.15 + 0.1) = 37.5. The radius stays below max because the three terms top
        // out at 0.5, 0.3 and just under 0.2.
        float radius = max * (0.5f + 0.3f * volume / 30f + 0.2f * phase);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        if (beating) {
            postInvalidateDelayed(50);
        }
    }

    public interface HeartBeatEndCallback {
        void onEnd();
    }
}

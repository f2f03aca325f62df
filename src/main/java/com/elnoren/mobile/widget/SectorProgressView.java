/*
 * setProgress turns two counts into a fraction and redraws; onDraw fills a wedge of that share
 * inside the padded bounds.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pie that fills clockwise from the top as a download goes on.
 */
public class SectorProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float fraction;

    public SectorProgressView(Context context) {
        this(context, null);
    }

    public SectorProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setProgress(long total, long current) {
        // Example: 50 of 200 gives 0.25. A current above the total is capped at 1, and a total of
        // 0 or less draws nothing.
        fraction = total > 0 ? Math.min(1f, (float) current / total) : 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        oval.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // The start angle of -90 is twelve o'clock, so 0.25 sweeps 90 degrees to three o'clock;
        // the center is included so a filled wedge is drawn.
        canvas.drawArc(oval, -90, fraction * 360, true, paint);
    }
}

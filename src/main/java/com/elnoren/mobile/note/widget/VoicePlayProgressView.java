/*
 * Draws the ImageView's own image and then, on top of it, a clockwise ring whose sweep is the
 * share of maxLength that curLength has reached. Each setter stores its value and calls
 * invalidate, so the next onDraw uses the new state; the paint and the bounds rectangle are
 * allocated once and reused on every draw.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The upload button of a voice or video card: its image, and while showProgress is on, an arc
 * that fills as curLength grows toward maxLength.
 */
public class VoicePlayProgressView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean showProgress;
    private long maxLength;
    private long curLength;

    public VoicePlayProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // Three density-independent pixels are converted to real pixels, so the ring is equally
        // thick on any screen density.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFF0099FF);
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        invalidate();
    }

    public void setMaxLength(long maxLength) {
        this.maxLength = maxLength;
        invalidate();
    }

    public void setCurLength(long curLength) {
        this.curLength = curLength;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing extra is drawn while progress is off or maxLength is zero or negative; the
        // second test also keeps the division below from dividing by zero.
        if (!showProgress || maxLength <= 0) {
            return;
        }
        // A stroke is centred on its path, so insetting by half its width keeps the whole ring
        // inside the view.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Angle -90 starts the arc at the top, and the sweep is capped at a full circle. For
        // example, curLength 30 and maxLength 120 give 360*30/120 = 90 degrees, a quarter ring.
        canvas.drawArc(bounds, -90, 360f * Math.min(curLength, maxLength) / maxLength, false, paint);
    }
}

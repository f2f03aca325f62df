/*
 * Draws a horizontal track with seven evenly spaced stops and a round thumb on the current level,
 * with an optional bitmap centred on it. On finger lift it snaps to the stop nearest the touch x
 * and tells the listener only when the level changed; setTextZoomLevel clamps to 0..6 and redraws
 * without notifying.
 */
package com.elnoren.reader.epub.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * A scale of text sizes: a line with one stop a level and a thumb on the current level; a touch
 * moves the thumb to the nearest stop.
 */
public class TextZoomLevelView extends View {

    public interface TextZoomLevelListener {
        void onTextZoomLevelChanged(int level);
    }

    private static final int LEVELS = 7;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int level;
    private int thumbBgColor = Color.WHITE;
    private Bitmap thumbBitmap;
    private TextZoomLevelListener listener;

    public TextZoomLevelView(Context context) {
        super(context);
    }

    public TextZoomLevelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextZoomLevel(int level) {
        this.level = Math.max(0, Math.min(level, LEVELS - 1));
        invalidate();
    }

    public void setOnTextZoomLevelChangeListener(TextZoomLevelListener listener) {
        this.listener = listener;
    }

    public void setThumbBgColor(int color) {
        thumbBgColor = color;
        invalidate();
    }

    public void setThumbBitmap(Bitmap bitmap) {
        thumbBitmap = bitmap;
        invalidate();
    }

    /**
     * Stops are inset by half the height so the thumb fits at the ends: on a 700 by 100 view, r is
     * 50 and stop 3 lies at 50 + 600 * 3 / 6 = 350.
     */
    private float stopX(int i) {
        float r = getHeight() / 2f;
        return r + (getWidth() - 2 * r) * i / (LEVELS - 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP picks a level; down and move events are still consumed by returning true
        // so the rest of the gesture keeps arriving here.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int nearest = 0;
            for (int i = 1; i < LEVELS; i++) {
                // Strict less-than keeps the lower stop when the touch is exactly between two
                // stops.
                if (Math.abs(stopX(i) - event.getX()) < Math.abs(stopX(nearest) - event.getX())) {
                    nearest = i;
                }
            }
            if (nearest != level) {
                setTextZoomLevel(nearest);
                if (listener != null) {
                    listener.onTextZoomLevelChanged(nearest);
                }
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(2);
        canvas.drawLine(stopX(0), cy, stopX(LEVELS - 1), cy, paint);
        for (int i = 0; i < LEVELS; i++) {
            canvas.drawCircle(stopX(i), cy, 4, paint);
        }
        paint.setColor(thumbBgColor);
        // The thumb's radius is 80% of half the view height.
        canvas.drawCircle(stopX(level), cy, cy * 0.8f, paint);
        if (thumbBitmap != null) {
            canvas.drawBitmap(thumbBitmap, stopX(level) - thumbBitmap.getWidth() / 2f, cy - thumbBitmap.getHeight() / 2f, null);
        }
    }
}

/*
 * Draws 27 labels, A to Z and "#", in equal horizontal bands, and turns the vertical position of a
 * touch into one of those labels for the listener. onDraw and onTouchEvent both divide the height
 * by LETTERS.length, so the band a letter is drawn in is the band that selects it.
 */
package com.elnoren.mobile.contacts.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A-Z index strip beside the contacts list: touching or dragging over a letter reports it.
 */
public class LetterBar extends View {
    /**
     * The order here is both the draw order and the hit order, and the number of entries sets each
     * band's height.
     */
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterSelectedListener listener;

    public LetterBar(Context context) {
        this(context, null);
    }

    public LetterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnLetterSelectedListener(OnLetterSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Band height: a 540 px view gives 540 / 27 = 20 px per letter.
        float cell = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            // The baseline sits at the band's bottom, raised by half the spare space; with 20 px
            // bands and 16 px text, "A" is drawn at y = 20 - 2 = 18.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * (i + 1) - (cell - paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // With y = 100 in a 540 px view, 100 / 540 * 27 = 5.0, which selects "F". A drag past
            // the bottom gives 27 or more, which the check below drops.
            int index = (int) (event.getY() / getHeight() * LETTERS.length);
            if (index >= 0 && index < LETTERS.length && listener != null) {
                listener.onLetterSelected(LETTERS[index]);
            }
            // The event is consumed even with no listener, so the view keeps getting the MOVE
            // events of the same drag.
            return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnLetterSelectedListener {
        void onLetterSelected(String letter);
    }
}

package com.elnoren.reader.epub.mark;

import android.view.MotionEvent;
import android.view.View;

/**
 * The page touches a mark controller handles: each returns true when it used the touch.
 */
public interface MarkTouchListener {
    /**
     * Down and select-end return nothing, so they cannot claim the touch. The others return true
     * when they used it.
     */
    void onTouchDown(View view, MotionEvent event);

    boolean onPressStart(View view, MotionEvent event);

    boolean onTap(View view, MotionEvent event);

    boolean onSelectStart(View view, MotionEvent event);

    boolean onSelectMove(View view, MotionEvent event);

    void onSelectEnd(View view, MotionEvent event);
}

package com.elnoren.reader.bookreader;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Stand-in (old book engine, a renderer that can't be had here): one page at a time; a tap on
 * the left or right third or a horizontal fling turns it.
 */
public class SinglePageShowMode extends PageShowMode {

    @Override
    protected void drawPages(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        if (currentPage != null) {
            float top = Math.max(0, (viewHeight - currentPage.getHeight()) / 2f);
            drawPage(canvas, currentPage, (viewWidth - currentPage.getWidth()) / 2f, top, true);
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        int region = getTapRegion(e);
        if (region != 0) {
            animateTurn(region);
            return true;
        }
        return super.onSingleTapUp(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (Math.abs(velocityX) > Math.abs(velocityY)) {
            animateTurn(velocityX < 0 ? 1 : -1);
            return true;
        }
        return false;
    }
}

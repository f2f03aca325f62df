package com.elnoren.reader.bookreader;

import android.graphics.Bitmap;

import com.elnoren.reader.document.PageData;

/**
 * Stand-in (old book engine, a renderer that can't be had here): a rendered page, its bitmap
 * and what is known of its words. The page number sits in its bottom band.
 */
public class BookPage {
    public String pageId;
    public int pageNo;
    public Bitmap bitmap;
    public PageData pageData;
    private boolean drawing;
    private boolean preload;

    public boolean isClickOnPageNum(float x, float y) {
        return bitmap != null && y > bitmap.getHeight() * 0.9f
                && x > bitmap.getWidth() * 0.35f && x < bitmap.getWidth() * 0.65f;
    }

    public void setDrawing(boolean drawing) {
        this.drawing = drawing;
    }

    public boolean isDrawing() {
        return drawing;
    }

    public void setPreload(boolean preload) {
        this.preload = preload;
    }

    public int getWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }
}

package com.gartetor.util;

import android.graphics.Bitmap;

/**
 * Scales bitmaps, keeping the aspect ratio where one side is given.
 */
public class BitmapUtil {

    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** bitmap scaled to the given height. */
    public static Bitmap scaleByHeight(Bitmap bitmap, int height) {
        // Float math keeps the fraction until rounding: a 400x300 bitmap at height 150 gives width
        // 200.
        int width = Math.round((float) bitmap.getWidth() * height / bitmap.getHeight());
        return scale(bitmap, width, height);
    }

    /** bitmap scaled to the given width. */
    public static Bitmap scaleByWidth(Bitmap bitmap, int width) {
        // e.g. a 400x300 bitmap at width 100 gives height 75.
        int height = Math.round((float) bitmap.getHeight() * width / bitmap.getWidth());
        return scale(bitmap, width, height);
    }
}

package com.elnoren.reader.epub.util;

import android.graphics.Color;

/**
 * The colours a text mark can take; a mark stores the index of its colour.
 */
public class ColorHelper {

    public enum COLOR { ZERO, ONE, TWO, THREE, FOUR }

    /**
     * Index i matches COLOR ordinal i. Any index outside 0..4 gets the first colour.
     */
    private static final int[] COLORS = {0xFFF5A623, 0xFFE0403A, 0xFF3A8EE6, 0xFF4CAF50, 0xFF9C27B0};

    public static int getColor(int index) {
        return index >= 0 && index < COLORS.length ? COLORS[index] : COLORS[0];
    }

    /** The colour with a third of its opacity, for a highlight drawn under text. */
    public static int getHighlight(int index) {
        int color = getColor(index);
        // An alpha of 80 out of 255 is about 31%. For example, 0xFFE0403A becomes 0x50E0403A.
        return Color.argb(80, Color.red(color), Color.green(color), Color.blue(color));
    }
}

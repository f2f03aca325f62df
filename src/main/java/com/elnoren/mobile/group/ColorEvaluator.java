package com.elnoren.mobile.group;

/**
 * Blends two ARGB colours channel by channel.
 */
public class ColorEvaluator {

    /**
     * Returns the colour {@code fraction} (0..1) of the way from startColor to endColor.
     */
    public static int evaluate(float fraction, int startColor, int endColor) {
        int startA = (startColor >>> 24) & 0xff;
        int startR = (startColor >> 16) & 0xff;
        int startG = (startColor >> 8) & 0xff;
        int startB = startColor & 0xff;
        int endA = (endColor >>> 24) & 0xff;
        int endR = (endColor >> 16) & 0xff;
        int endG = (endColor >> 8) & 0xff;
        int endB = endColor & 0xff;
        // Each channel truncates: halfway from 0xFF000000 to 0xFFFFFFFF gives 0xFF7F7F7F. fraction
        // must stay in 0..1, or a channel overflows into its neighbour.
        return ((startA + (int) (fraction * (endA - startA))) << 24)
                | ((startR + (int) (fraction * (endR - startR))) << 16)
                | ((startG + (int) (fraction * (endG - startG))) << 8)
                | (startB + (int) (fraction * (endB - startB)));
    }
}

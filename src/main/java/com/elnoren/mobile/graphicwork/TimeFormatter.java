package com.elnoren.mobile.graphicwork;

import java.util.Locale;

/**
 * Recording time as the recorder shows it: seconds as mm:ss.
 */
public class TimeFormatter {

    /**
     * 125 gives "02:05"; minutes never roll into hours, so 3600 gives "60:00".
     */
    public static String format(long seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}

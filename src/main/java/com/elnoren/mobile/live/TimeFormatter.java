package com.elnoren.mobile.live;

import java.util.Locale;

/**
 * Times of the live and replay players: play positions as clock text, and the danmaku time sent
 * with a chat message (the BarrageDelay that replays read back as seconds).
 */
public class TimeFormatter {

    /** A play position in ms as "mm:ss", or "h:mm:ss" from one hour on. */
    public static String format(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** A play position in ms as seconds, e.g. 1500 gives "1.5". */
    public static String formatDanMuTime(long millis) {
        return String.valueOf(millis / 1000f);
    }
}

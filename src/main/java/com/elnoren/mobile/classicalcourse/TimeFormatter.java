package com.elnoren.mobile.classicalcourse;

import android.annotation.SuppressLint;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 时间格式化
 * 
 */

public class TimeFormatter {
    @SuppressLint("DefaultLocale")
    public static String formatTime(long time)
    {
        StringBuilder sb = new StringBuilder();
        // Milliseconds are truncated to whole seconds; minutes are not wrapped into hours, e.g.
        // 3725000 ms gives "62:05".
        long longTime = time / 1000;
        long min = longTime / 60;
        long sec = longTime % 60;
        sb.append(padTwoDigits(min))
          .append(":")
          .append(padTwoDigits(sec));
        return sb.toString();
    }

    public static String padTwoDigits(long num) {
        // Negative values also take this branch, e.g. -5 gives "0-5".
        if (num < 10) {
            return "0" + num;
        } else {
            return String.valueOf(num);
        }
    }

	@SuppressLint("DefaultLocale")
	public static String formatMillis(long millis) {
		return String.format("%02d:%02d",
				TimeUnit.MILLISECONDS.toMinutes(millis),
				TimeUnit.MILLISECONDS.toSeconds(millis)
						- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
								.toMinutes(millis)));
	}

    /** A play position in ms as "mm:ss", or "h:mm:ss" from one hour on (the live replay's clock). */
    public static String format(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** A play position in ms as the danmaku time sent with a chat message, in seconds: 1500 gives "1.5". */
    public static String formatDanMuTime(long millis) {
        return String.valueOf(millis / 1000f);
    }
}

package com.elnoren.mobile.classicalcourse;

import android.annotation.SuppressLint;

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
}

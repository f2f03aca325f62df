package com.elnoren.mobile.util;

import android.content.Context;

import com.elnoren.mobile.chat.util.ChatTimeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times of notices, topics and notes (ms since 1970) as their screens show them.
 */
public class TimeFormatter {

    /** The full time, "yyyy-MM-dd HH:mm". */
    public static String format(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    /** The time of an item in a list: "HH:mm" today, "MM-dd" this year, else "yyyy-MM-dd". */
    public static String formatTime(long time) {
        // Both calendars use the default time zone, so "today" is the device's local day.
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        // Year is compared first because day-of-year alone would match across years. Example: the
        // same day-of-year one year back shows yyyy-MM-dd, not HH:mm.
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return format("yyyy-MM-dd", time);
        }
        return format(now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR) ? "HH:mm" : "MM-dd", time);
    }

    /** The time of a reply, as chat messages show theirs. */
    public static String formatReplyTime(long time, Context context) {
        return ChatTimeUtils.formatTime(time, context);
    }

    private static String format(String pattern, long time) {
        // A new SimpleDateFormat per call, because its instances are not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}

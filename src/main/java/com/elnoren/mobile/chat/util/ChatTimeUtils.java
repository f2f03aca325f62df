/*
 * Chooses a format by comparing the message time with now, first by calendar year and then by day
 * of year, in the device's default time zone and locale.
 */
package com.elnoren.mobile.chat.util;

import android.content.Context;

import com.elnoren.core.AppContextHolder;
import com.elnoren.mobile.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times of messages and notices as the lists show them: "HH:mm" today, "yesterday HH:mm",
 * "MM-dd HH:mm" this year, else "yyyy-MM-dd HH:mm".
 */
public class ChatTimeUtils {

    /** time: ms since 1970. */
    public static String formatTime(long time, Context context) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Date date = new Date(time);
        // The year is compared first, so day-of-year differences are only taken within one year. A
        // time on the last day of the previous year, seen on the first day of this one, gets the
        // full date rather than yesterday.
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return format("yyyy-MM-dd HH:mm", date);
        }
        // A time later today gives 0. A time on a later day gives a negative difference and falls
        // through to the MM-dd format.
        int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
        if (days == 0) {
            return format("HH:mm", date);
        } else if (days == 1) {
            // The resource takes the HH:mm text as its format argument.
            return context.getString(R.string.chat_time_yesterday, format("HH:mm", date));
        }
        return format("MM-dd HH:mm", date);
    }

    public static String formatTime(long time) {
        return formatTime(time, AppContextHolder.getContext());
    }

    private static String format(String pattern, Date date) {
        // A new formatter is made on each call. SimpleDateFormat instances are not thread-safe, so
        // none is shared.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}

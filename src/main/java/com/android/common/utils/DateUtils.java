package com.android.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * @return the time as "yyyy-MM-dd HH:mm:ss.SSS"
     */
    public static String getDateTimeMillis(long time) {
        // A new formatter per call, so threads share no SimpleDateFormat state; Locale.US keeps
        // the digits Latin.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time));
    }

    /**
     * @return the time as "yyyy-MM-dd HH:mm"
     */
    public static String getDateTimeStr(long time) {
        // Uses the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(time));
    }
}

package com.elnoren.video.log;

import android.util.Log;

/**
 * Log lines of the video and upload code.
 */
public class Logger2 {
    /**
     * The tag used by the overloads that take no tag.
     */
    private static final String TAG = "Logger2";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    /** Logs String.format(format, args). */
    public static void log(String format, Object... args) {
        // A % in format with no matching argument makes String.format throw. Plain text belongs in
        // log(msg).
        Log.d(TAG, String.format(format, args));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}

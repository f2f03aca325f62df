package com.elnoren.core;

import android.content.Context;

/**
 * Holds the application context for code that has no context of its own. The application sets
 * it at start with {@link #init(Context)}.
 */
public class AppContextHolder {

    private static Context context;

    public static void init(Context context) {
        // Keeps the application context, so no activity outlives its screen through this field.
        AppContextHolder.context = context.getApplicationContext();
    }

    public static Context getContext() {
        // Null until init has run.
        return context;
    }

    public static String getString(int resId) {
        return context.getString(resId);
    }
}

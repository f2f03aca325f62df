package com.elnoren.mobile.login.cache;

import android.content.Context;

/**
 * Data kept for the logged-in user between runs, in its own preferences file; cleared on logout.
 */
public class LoginDataCache {

    private static final String PREFS_NAME = "login_data_cache";

    public static void clear(Context context) {
        // apply writes in the background; a read right after still sees the cleared values in
        // memory.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }
}

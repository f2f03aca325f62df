package com.gartetor.util;

import android.content.Context;

/**
 * The input history of the app's keyboards (recent emoji, common phrases) is kept in the
 * "keyboard" preferences and belongs to one user: it is dropped when the user logs out and when
 * another main account logs in.
 */
public class KeyboardUtils {

    private static final String PREFS_NAME = "keyboard";

    /**
     * Clears on every login, whichever account it is.
     */
    public static void onLogin(Context context) {
        clear(context);
    }

    public static void onLogout(Context context) {
        clear(context);
    }

    private static void clear(Context context) {
        // apply() empties the in-memory preferences at once and writes to disk in the background.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }
}

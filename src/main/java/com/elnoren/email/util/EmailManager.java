package com.elnoren.email.util;

import android.content.Context;

/**
 * Mail for the logged-in user: started with the user's id on login, stopped on logout. The
 * account is kept in the "email" preferences so the mail screens open it after a restart.
 */
public class EmailManager {

    private static final String PREFS_NAME = "email";
    private static final String KEY_ACCOUNT = "account";

    /**
     * Lazy singleton; getInstance is synchronized, so threads share one instance.
     */
    private static EmailManager instance;

    public static synchronized EmailManager getInstance() {
        if (instance == null) {
            instance = new EmailManager();
        }
        return instance;
    }

    public void start(Context context, String uid) {
        // apply writes to disk in the background, but readers in this process see the value at
        // once.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_ACCOUNT, uid).apply();
    }

    public void stop(Context context) {
        // Removes only the account key; other values under "email" stay.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove(KEY_ACCOUNT)
                .apply();
    }
}

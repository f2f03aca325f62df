package com.elnoren.mobile.chat.manager;

import android.content.Context;

/**
 * Holds the chat user of this device. The chat user name is the login uid; it is kept in
 * preferences so the chat screens find it after a restart.
 */
public class ChatUserManager {

    private static final String PREFS_NAME = "chat_user";
    private static final String KEY_USER = "userName";

    private static ChatUserManager instance;

    private final Context context;

    private ChatUserManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ChatUserManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChatUserManager(context);
        }
        return instance;
    }

    public void switchUser(String userName) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_USER, userName).apply();
    }

    public void clearUser() {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove(KEY_USER)
                .apply();
    }
}

package com.elnoren.mobile.push;

import android.content.Context;

import com.elnoren.mobile.login.LoginManager;
import com.gartetor.task.TaskListener;

/**
 * Binds this device's push messages to the logged-in user. No push service is linked into this
 * build, so the binding is the user id recorded in preferences ("" for a guest).
 */
public class PushManager {

    private static final String PREFS_NAME = "push";
    private static final String KEY_BOUND_USER = "boundUser";

    private static PushManager instance;

    /**
     * Synchronized so that two threads cannot create two instances.
     */
    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void bind(Context context) {
        // Same as refreshBinding with nobody to tell.
        refreshBinding(context, null);
    }

    /** Binds to the current user; the callback gets the bound user id. */
    public void refreshBinding(Context context, TaskListener callback) {
        LoginManager loginManager = LoginManager.getInstance(context);
        // A guest stores "", so a logout overwrites the previous user's binding.
        String uid = loginManager.isLoggedIn() ? loginManager.getCurrentUserId() : "";
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_BOUND_USER, uid).apply();
        if (callback != null) {
            // Called on the caller's thread before refreshBinding returns.
            callback.onPostExecute(uid);
        }
    }
}

package com.elnoren.mobile.main.ui;

import android.content.Context;

import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.main.Model.CurrentUserAuth;
import com.elnoren.mobile.user.UserInfo;

/**
 * The logged-in user's administrator rights, from the rights the login returned.
 */
public class AuthManager {

    private static AuthManager instance;
    private final Context context;

    public static synchronized AuthManager getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton holds no activity.
            instance = new AuthManager(context.getApplicationContext());
        }
        return instance;
    }

    private AuthManager(Context context) {
        this.context = context;
    }

    /** The current user's rights, or null when nobody is logged in. */
    public CurrentUserAuth getCurrentAuth() {
        // Read on every call, so the result follows logins and logouts without any caching.
        LoginManager loginManager = LoginManager.getInstance(context);
        if (!loginManager.isLoggedIn()) {
            return null;
        }
        UserInfo user = loginManager.getCurrentUser();
        // The user's rights value becomes the role checked by CurrentUserAuth.
        return new CurrentUserAuth(user.getRights());
    }
}

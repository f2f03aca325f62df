package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Context;

import com.elnoren.mobile.login.LoginManager;

/**
 * Remembers whether the resource login check passed in this session. A resource without its own
 * login rule asks the gate once; the answer is the user's login state at that moment.
 */
public class LoginGate {

    private static LoginGate instance;

    private boolean loggedIn;

    public interface LoginCallback {
        void onLoginResult(boolean isPreLogin);
    }

    /**
     * Synchronized so that two threads cannot create two gates.
     */
    public static synchronized LoginGate getInstance() {
        if (instance == null) {
            instance = new LoginGate();
        }
        return instance;
    }

    public boolean isLoggedIn(Context context) {
        // Returns the answer of the last requestLogin. It is false before any request and after
        // clear.
        return loggedIn;
    }

    public void requestLogin(Activity activity, LoginCallback callback) {
        // Taken at this moment; a later login does not change it until asked again.
        loggedIn = LoginManager.getInstance(activity).isLoggedIn();
        // Called before requestLogin returns; callback must not be null.
        callback.onLoginResult(loggedIn);
    }

    public void clear(Context context) {
        loggedIn = false;
    }
}

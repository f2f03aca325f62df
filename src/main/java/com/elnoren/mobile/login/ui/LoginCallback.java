package com.elnoren.mobile.login.ui;

import com.elnoren.mobile.login.LoginResult;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;

/**
 * Hears the login tasks run by AccountService (register with AccountBinder.addLoginCallback).
 */
public interface LoginCallback {

    /** A login task started. */
    default void onLoginStart() {
    }

    /**
     * A login task succeeded with this unit and user.
     */
    void onLoginSuccess(UnitInfo unitInfo, UserInfo userInfo);

    /** The login failed; the result holds the error code and message. */
    void onLoginError(LoginResult result);

    /** The user left the login without logging in. */
    default void onLoginCancel() {
    }
}

package com.elnoren.mobile.login.ui;

import com.elnoren.mobile.login.LoginResult;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;

/**
 * The steps of one login task for an account type (bit mask of the bound accounts).
 */
public interface LoginListener {

    /**
     * A login task for this account type began.
     */
    void onLoginStart(int accountType);

    /**
     * The login task for this account type succeeded.
     */
    void onLoginSuccess(UnitInfo unitInfo, UserInfo userInfo, int accountType);

    /** Called when the login ended without success. */
    void onLoginFinished(LoginResult loginResult, int accountType);
}

package com.elnoren.mobile.login.ui;

/**
 * Told when the user logs out, after the shared caches were cleared.
 */
public interface LogoutCallback {

    /**
     * Runs after the shared caches were cleared, so cached data is already gone.
     */
    void onLogout();
}

/*
 * Provides three entry points that all open LoginInfoActivity: showPersonInfo by puid alone,
 * openUserInfo by uid alone, and launch with both.
 */
package com.elnoren.mobile.login.ui;

import android.content.Context;

/**
 * Opens a person's profile by uid, puid or both.
 */
public class PersonInfoLauncher {

    public static void showPersonInfo(Context context, String puid) {
        launch(context, null, puid);
    }

    public static void launch(Context context, String uid, String puid) {
        LoginInfoActivity.start(context, uid, puid);
    }

    public static void openUserInfo(Context context, String uid) {
        LoginInfoActivity.start(context, uid, null);
    }
}

package com.elnoren.mobile.login;

import android.content.Context;

import com.gartetor.util.ToastUtils2;

/**
 * Checks that a user is signed in before an action that needs an account.
 */
public class LoginHelper {

    /** Returns whether a user is signed in; when not and showTip is set, says so in a toast. */
    public static boolean checkLogin(Context context, boolean showTip) {
        if (LoginManager.getInstance(context).isLoggedIn()) {
            return true;
        }
        // Without showTip the check is silent, for callers that only branch on it.
        if (showTip) {
            ToastUtils2.showToast(context, "请先登录");
        }
        return false;
    }
}

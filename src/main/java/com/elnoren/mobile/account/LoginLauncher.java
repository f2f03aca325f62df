package com.elnoren.mobile.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the login screen. With an Activity and a request code the screen's result comes back to
 * it; from any other context the screen opens in a new task.
 */
public class LoginLauncher {

    /**
     * Extra key for the account type mask passed by startForAccount.
     */
    public static final String EXTRA_ACCOUNT_TYPE = "accountType";

    public static void startLogin(Context context) {
        // A negative request code makes startActivityForResult deliver no result.
        startLogin(context, -1);
    }

    public static void startLogin(Context context, int requestCode) {
        start(context, new Intent(context, LoginActivity.class), requestCode);
    }

    /** Login for one account type (bit mask of the bound accounts). */
    public static void startForAccount(Context context, int accountType, int requestCode) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(EXTRA_ACCOUNT_TYPE, accountType);
        start(context, intent, requestCode);
    }

    private static void start(Context context, Intent intent, int requestCode) {
        // Only an Activity can receive a result. Elsewhere the requestCode is ignored.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            // A non-activity context needs a new task to start an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}

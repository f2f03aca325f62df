package com.elnoren.mobile.live;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * The system permission a live needs to keep playing in a floating window over other apps.
 */
public class DanmakuSettings {

    /** The app may draw a floating window. */
    public static boolean canShowFloatWindow(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /** Opens the system screen where the user allows the floating window for this app. */
    public static void openFloatWindowSettings(Context context) {
        // The package URI opens the overlay permission page for this app instead of the list of
        // all apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        // FLAG_ACTIVITY_NEW_TASK lets this start from a service or application context, which
        // cannot start an activity without it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

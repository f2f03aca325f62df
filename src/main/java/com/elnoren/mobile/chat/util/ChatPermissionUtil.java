package com.elnoren.mobile.chat.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Permission checks of the chat screens.
 */
public class ChatPermissionUtil {

    /** The app may show a floating window over other apps (the call window). */
    public static boolean hasAlertWindowPermission(Context context) {
        // The user grants this in the system settings, not through a runtime permission dialog.
        return Settings.canDrawOverlays(context);
    }
}

package com.elnoren.mobile.login.personalInfo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents for writing mail with the device's mail app.
 */
public class EmailIntents {

    /** A new mail; callers add the recipients as Intent.EXTRA_EMAIL. */
    public static Intent createEmailIntent(Context context) {
        // The empty mailto: URI makes ACTION_SENDTO match only mail apps.
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
    }
}

/*
 * Starts the web viewer screen with the address in the "url" extra, from any kind of context.
 */
package com.elnoren.mobile.pref;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * Opens a web page in the app's web viewer.
 */
public class WebPageLauncher {

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("url", url);
        // A context that is not an activity has no task to start into, so the new-task flag is
        // needed.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

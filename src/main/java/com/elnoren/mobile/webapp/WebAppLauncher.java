package com.elnoren.mobile.webapp;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens a web page in the app's web viewer.
 */
public class WebAppLauncher {

    private static final String VIEWER_CLASS = "com.elnoren.mobile.webapp.ui.WebAppViewerActivity";

    /** Opens url with the viewer's own title bar showing title. */
    public static void open(Activity activity, String title, String url) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setTitle(title);
        // 1 gives the viewer's own title bar (see WebViewerParams.useClientTool).
        params.setUseClientTool(1);
        // Named rather than referenced, so this class builds apart from the web viewer's sources.
        Intent intent = new Intent();
        intent.setClassName(activity, VIEWER_CLASS);
        // The extra name the viewer reads its params from.
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }

    /** Opens url, titled by the page itself. */
    public static void launch(Activity activity, String url) {
        open(activity, "", url);
    }
}

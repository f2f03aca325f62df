package com.elnoren.fanya.aphone.ui.webapp;

import android.app.Activity;

import com.elnoren.fanya.aphone.view.CardWebView;

/**
 * CLIENT_LOADING {"show"}: the page's own loading state, shown in the chapter's loading view.
 */
public class ProgressWebAppHandler extends WebAppHandler {

    public ProgressWebAppHandler(Activity activity, CardWebView webView) {
        super(activity, webView, "CLIENT_LOADING");
    }

    @Override
    public void handle(String text) {
        // A missing or non-boolean "show" gives false, which hides the loading view.
        webView.showLoading(parse(text).optBoolean("show"));
    }
}

package com.gartetor.ui;

import android.graphics.Bitmap;

import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.sdk.WebView;

/**
 * What a {@link WebClient} reports about its page. Each method does nothing by default, so a
 * screen overrides only the events it cares about.
 */
public class BaseWebClientCallback {

    /**
     * @return true when the url was handled here and the WebView must not load it
     */
    public boolean onOverridUrlLoading(WebView view, String url) {
        // False lets the WebView load the url itself.
        return false;
    }

    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    }

    /**
     * isReload is true when the page was reloaded rather than newly visited.
     */
    public void onUpdateVisitedHistory(WebView view, String url, boolean isReload) {
    }

    /**
     * Called when the client moves through the history, before the page changes.
     *
     * @param index steps moved, negative for back
     */
    public void onGoBackOrForward(int index) {
    }

    public void onReceivedTitle(WebView webView, String title) {
    }
}

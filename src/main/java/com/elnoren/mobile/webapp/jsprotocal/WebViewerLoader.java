package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.webapp.ViewerCallback;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils2;

import java.nio.charset.StandardCharsets;

/**
 * Loads a web page screen's page from its WebViewerParams: posts the params' postData to the url
 * when there is some, otherwise opens the url.
 */
public class WebViewerLoader {

    private Activity activity;
    private ViewerCallback viewerCallback;
    private WebClient webClient;
    /** The title bar mode the screen was opened with (WebViewerParams.useClientTool). */
    private int useClientTool;

    public WebViewerLoader(Activity activity, ViewerCallback viewerCallback, WebClient webClient, int useClientTool) {
        this.activity = activity;
        this.viewerCallback = viewerCallback;
        this.webClient = webClient;
        this.useClientTool = useClientTool;
    }

    /**
     * @param clearHistory true to drop the pages shown so far once the new page is in the history
     */
    public void load(WebViewerParams params, boolean clearHistory) {
        if (clearHistory) {
            viewerCallback.setClearHistoryPending(true);
        }
        String postData = params.getPostData();
        if (!StringUtils2.isEmpty(postData)) {
            webClient.getWebView().postUrl(params.getUrl(), postData.getBytes(StandardCharsets.UTF_8));
        } else {
            webClient.loadUrl(params.getUrl());
        }
    }
}

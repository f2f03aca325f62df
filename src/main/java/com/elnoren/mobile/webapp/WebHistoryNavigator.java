/*
 * Answers history questions for one WebClient's page: whether the current entry is the first, and
 * going back.
 */
package com.elnoren.mobile.webapp;

import com.gartetor.ui.WebClient;

/**
 * Moves through the page history of a web page screen.
 */
public class WebHistoryNavigator {

    private WebClient webClient;

    public WebHistoryNavigator(WebClient webClient) {
        this.webClient = webClient;
    }

    public boolean isAtFirstPage() {
        // An empty history reports index -1, so it also counts as the first page.
        return webClient.getWebView().copyBackForwardList().getCurrentIndex() <= 0;
    }

    public boolean canGoBack() {
        return webClient.canGoBack();
    }

    public void goBack() {
        webClient.goBack();
    }
}

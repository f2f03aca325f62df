/*
 * Wraps the com.tencent.smtt.sdk WebView for one chapter card. Setters store the course, class,
 * knowledge id and launch source, and loadByPosition builds the chapter page URL from them, so
 * they must be set before it is called. Page start and finish, and the page's own loading notices
 * passed through showLoading, all reach one LoadingListener. Handlers read the stored ids back
 * through the getters, and triggerJsEvent is how native code answers the page.
 */
package com.elnoren.fanya.aphone.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebViewClient;

import com.elnoren.fanya.common.api.ApiUrls;
import com.elnoren.fanya.common.model.Card;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.tencent.smtt.sdk.WebView;

/**
 * The web page of a chapter card: the chapter page of the course and class at the card's
 * position, or the card's own description; it tells its LoadingListener when a load starts and
 * ends.
 */
public class CardWebView extends WebView {

    public interface LoadingListener {
        void onload(boolean bShow);
    }

    private String knowledgeId;
    private String clazzId;
    private String courseId;
    private Card card;
    private String control;
    private String comeFrom;
    private int isMirror;
    private LoadingListener loadingListener;

    public CardWebView(Context context) {
        this(context, null);
    }

    public CardWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // DOM storage is turned on alongside JavaScript for pages that use web storage.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                notifyLoading(true);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                notifyLoading(false);
            }
        });
    }

    private void notifyLoading(boolean show) {
        // With no listener set, loading changes are dropped.
        if (loadingListener != null) {
            loadingListener.onload(show);
        }
    }

    /** Loads the chapter page of this card's chapter, opened at the card's position. */
    public void loadByPosition(int position) {
        UserInfo user = LoginManager.getInstance(getContext()).getCurrentUser();
        // Null ids are passed to getChapterUrl as they are, but a null comeFrom becomes empty;
        // position 3 with no source appends "&num=3&from=".
        loadUrl(ApiUrls.getChapterUrl(courseId, clazzId, knowledgeId, user == null ? "" : user.getPuid())
                + "&num=" + position + "&from=" + (comeFrom == null ? "" : comeFrom));
    }

    /** Shows the card's own HTML, its links resolved against baseUrl. */
    public void loadDescription(String description, String baseUrl, String historyUrl) {
        // A null description loads an empty page; historyUrl is the address the back history
        // records for it.
        loadDataWithBaseURL(baseUrl, description == null ? "" : description, "text/html", "utf-8", historyUrl);
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public void showLoading(boolean show) {
        // Sends the page's own loading state through the same listener as real page loads, so the
        // listener cannot tell the two apart.
        notifyLoading(show);
    }

    public void setKnowledgeId(String knowledgeId) {
        this.knowledgeId = knowledgeId;
    }

    public String getKnowledgeId() {
        return knowledgeId;
    }

    public void setClazzId(String clazzId) {
        this.clazzId = clazzId;
    }

    public String getClazzId() {
        return clazzId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCard(Card card) {
        this.card = card;
    }

    public void setControl(String control) {
        this.control = control;
    }

    public void setComeFrom(String comeFrom) {
        this.comeFrom = comeFrom;
    }

    public String getComeFrom() {
        return comeFrom;
    }

    public int getIsMirror() {
        return isMirror;
    }

    public void setIsMirror(int isMirror) {
        this.isMirror = isMirror;
    }

    /** Calls the page's jsBridge.trigger(name, data). */
    public void triggerJsEvent(String name, String json) {
        // The name is quoted but json goes in as a raw script expression: ("CLIENT_ACCOUNT",
        // {"puid":"1"}) runs jsBridge.trigger('CLIENT_ACCOUNT', {"puid":"1"}). So json must be
        // valid script and name must contain no single quote.
        loadUrl("javascript:" + String.format("jsBridge.trigger('%s', %s)", name, json));
    }
}

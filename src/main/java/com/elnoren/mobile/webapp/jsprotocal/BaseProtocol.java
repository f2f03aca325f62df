package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.fragment.app.Fragment;

import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.mobile.webapp.ViewerCallback;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.gartetor.ui.WebClient;

/**
 * Answers one web page command (named by the class's {@link JsProtocol}). The page's data reaches
 * {@link #execute}, which by default hands it to {@link #handle}, which hands it to
 * {@link #parseConfig}: a protocol overrides the one it needs. Replies go back to the page as
 * jsBridge events named after the command.
 */
public abstract class BaseProtocol implements ClosableJsProtocol {

    /**
     * Protected so subclasses use them directly; all but activity and webClient stay null until
     * their setters run.
     */
    protected Activity activity;
    protected WebClient webClient;
    protected Fragment fragment;
    protected ViewerCallback viewerCallback;
    protected WebViewerParams viewerParams;
    /** The AccountService binder of the page's screen. */
    protected IBinder accountBinder;

    public BaseProtocol(Activity activity, WebClient webClient) {
        this.activity = activity;
        this.webClient = webClient;
    }

    public void execute(String data) {
        handle(data);
    }

    public void handle(String data) {
        parseConfig(data);
    }

    public void parseConfig(String config) {
    }

    /**
     * @return the command name this protocol answers, also the name of its reply event
     */
    public String getCallbackName() {
        // Read from the concrete class, and JsProtocol is not @Inherited, so each subclass must
        // carry its own annotation; without one this returns null.
        JsProtocol annotation = getClass().getAnnotation(JsProtocol.class);
        if (annotation == null) {
            return null;
        }
        return annotation.value().isEmpty() ? annotation.name() : annotation.value();
    }

    /**
     * Sends the JSON reply to the page under this protocol's command name.
     */
    public void sendResponse(String json) {
        invokeJs(getCallbackName(), json);
    }

    public void sendResult(String json) {
        sendResponse(json);
    }

    public void invokeJs(String name, String json) {
        // With no WebClient the reply is dropped without notice.
        if (webClient != null) {
            webClient.callJsFunction(name, json);
        }
    }

    public void callJs(String name, String json) {
        invokeJs(name, json);
    }

    /**
     * Starts the intent; an intent naming a fragment opens it in a container activity.
     */
    public void startIntent(Intent intent) {
        ActivityLauncher.start(activity, intent);
    }

    public void startForResult(Intent intent, int requestCode) {
        ActivityLauncher.startForResult(activity, intent, requestCode);
    }

    public void launchForResult(Intent intent, int requestCode) {
        startForResult(intent, requestCode);
    }

    /**
     * @return a request code of this protocol for the given key (the low 16 bits of its hash)
     */
    public int getRequestCode(String key) {
        // Keeps codes within 0..65535, the range fragment-hosting activities accept. Example: a
        // hash of 0x12345678 gives 0x5678 (22136). Different keys can still share a code.
        return (getClass().getName() + key).hashCode() & 0xffff;
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        // The activity doubles as the context.
        return activity;
    }

    /**
     * @return true when the result was this protocol's and nobody else needs to see it
     */
    public boolean consumeActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * @return false while the protocol waits for something the screen must not close before
     */
    public boolean isReady() {
        // Default true: nothing pending.
        return true;
    }

    /**
     * Hook from ClosableJsProtocol; nothing to release by default.
     */
    @Override
    public void close() {
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setViewerParams(WebViewerParams viewerParams) {
        this.viewerParams = viewerParams;
    }

    public void setViewerCallback(ViewerCallback viewerCallback) {
        this.viewerCallback = viewerCallback;
    }

    public void setAccountBinder(IBinder accountBinder) {
        this.accountBinder = accountBinder;
    }
}

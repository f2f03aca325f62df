/*
 * Wraps one WebView of a screen so the screen sees page events through a single callback object.
 * The constructor looks up the views and installs two inner clients: PageClient turns load and
 * history events into loading-bar changes and BaseWebClientCallback calls, and ChromeClient
 * records the title and opens the file chooser. Picking a file is split in two: openFileChooser
 * keeps the page's upload callback and the camera file path, and the host activity later reads
 * them back through getUploadCallback and getCameraFilePath when request code 12 returns. A static
 * set of hosts, shared by every instance, tells the app's own pages from others.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elnoren.mobile.R;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Drives the WebView of a web page screen: finds it (id webview) with its loading bar and
 * pull-to-refresh layout in the screen's root view, reports page events to a
 * {@link BaseWebClientCallback}, handles the page's file chooser (request code 12, answered by the
 * host activity) and calls the page's JavaScript through jsBridge.trigger.
 */
public class WebClient {

    /**
     * The request code the host activity must match in its result handler to answer the page's
     * file chooser.
     */
    public static final int REQUEST_CODE_UPLOAD = 12;

    /** Hosts of urls the app opened itself; their pages are the app's own. */
    private static final Set<String> internalHosts = new HashSet<String>();

    private Activity activity;
    private WebView webView;
    private View loadingView;
    private SwipeRefreshLayout refreshLayout;
    private BaseWebClientCallback clientCallback;
    private OnReloadListener onReloadListener;
    /**
     * Set when the page opens the chooser; the host activity passes the picked Uri to it.
     */
    private ValueCallback<Uri> uploadCallback;
    /**
     * Replaced on every chooser opening, whether or not the user then takes a photo.
     */
    private String cameraFilePath;
    private String currentTitle;

    public interface OnReloadListener {
        void onReload();
    }

    public WebClient(Activity activity, View root, boolean canPull, int cacheMode) {
        this.activity = activity;
        // The layout must contain the webview id; the loading bar and refresh layout may be
        // missing, which is why later uses of them check for null.
        webView = root.findViewById(R.id.webview);
        loadingView = root.findViewById(R.id.pbWebLoading);
        refreshLayout = root.findViewById(R.id.refreshLayout);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The cache mode is passed straight to WebSettings, so it takes that class's LOAD_
        // constants.
        settings.setCacheMode(cacheMode);
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new ChromeClient());
        if (refreshLayout != null) {
            refreshLayout.setEnabled(canPull);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The pull spinner is stopped at once rather than tied to the reload.
                    refreshLayout.setRefreshing(false);
                    // A registered reload listener takes over completely; the current page is
                    // reloaded only when there is none.
                    if (onReloadListener != null) {
                        onReloadListener.onReload();
                    } else {
                        refresh();
                    }
                }
            });
        }
    }

    /**
     * Marks the host of the url as one of the app's own sites (see {@link #isInternalUrl}).
     */
    public static void registerUrl(String url) {
        // Urls without a host, such as an empty string or a javascript: url, register nothing.
        String host = hostOf(url);
        if (host != null) {
            // The set is static and shared by all instances, so adds and lookups lock it.
            synchronized (internalHosts) {
                internalHosts.add(host);
            }
        }
    }

    public static boolean isInternalUrl(String url) {
        String host = hostOf(url);
        if (host == null) {
            return false;
        }
        synchronized (internalHosts) {
            // Hosts match exactly: registering a host does not make its subdomains or parent
            // domain internal.
            return internalHosts.contains(host);
        }
    }

    private static String hostOf(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return Uri.parse(url).getHost();
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Calls jsBridge.trigger(name, args) in the page; args is a JSON text.
     */
    public void callJsFunction(String name, String args) {
        // args goes into the script as is, so it must be a valid JavaScript expression; name is
        // wrapped in single quotes. For name login and args {"id":1} the page runs
        // jsBridge.trigger('login', {"id":1}).
        webView.loadUrl("javascript:" + String.format("jsBridge.trigger('%s', %s)", name, args));
    }

    /**
     * Triggers the page's jsBridge event of that name, without data.
     */
    public void sendJsEvent(String name) {
        webView.loadUrl("javascript:" + String.format("jsBridge.trigger('%s')", name));
    }

    public void dispatchEvent(String name) {
        sendJsEvent(name);
    }

    public String getCurrentTitle() {
        return currentTitle;
    }

    public void setCurrentTitle(String currentTitle) {
        this.currentTitle = currentTitle;
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        if (clientCallback != null) {
            // The callback hears of the step before the WebView moves, and is told even when there
            // is no page to go back to.
            clientCallback.onGoBackOrForward(-1);
        }
        webView.goBack();
    }

    /**
     * Goes back to the first page of the history.
     */
    public void goHome() {
        // The current index counts the entries behind the page, so stepping back by it lands on
        // entry 0; at index 3 the callback and WebView both get -3. At index 0 nothing happens.
        int index = webView.copyBackForwardList().getCurrentIndex();
        if (index > 0) {
            if (clientCallback != null) {
                clientCallback.onGoBackOrForward(-index);
            }
            webView.goBackOrForward(-index);
        }
    }

    public void refresh() {
        webView.reload();
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void scrollWebView(int x, int y) {
        webView.scrollTo(x, y);
    }

    public void setScalability(boolean scalability) {
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(scalability);
        settings.setBuiltInZoomControls(scalability);
        // On-screen zoom buttons stay hidden either way, so zoom, when allowed, is by pinch only.
        settings.setDisplayZoomControls(false);
    }

    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void showMessage(String message) {
        // The loading bar is hidden even when the message is empty and no toast is shown.
        hideLoading();
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A download started by the page has finished.
     */
    public void onDownloadFinished() {
        hideLoading();
    }

    public BaseWebClientCallback getClientCallback() {
        return clientCallback;
    }

    public void setClientCallback(BaseWebClientCallback clientCallback) {
        this.clientCallback = clientCallback;
    }

    public void setOnReloadListener(OnReloadListener onReloadListener) {
        this.onReloadListener = onReloadListener;
    }

    public ValueCallback<Uri> getUploadCallback() {
        return uploadCallback;
    }

    public void setUploadCallback(ValueCallback<Uri> uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    /**
     * @return the file the camera writes to when the page's file chooser took a photo
     */
    public String getCameraFilePath() {
        return cameraFilePath;
    }

    public void destroy() {
        // The WebView is detached from its parent before destroy, so no layout still holds the
        // destroyed view.
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
        webView.destroy();
    }

    /**
     * Lets the user pick a file (or take a photo) for the page; the host activity answers
     * request code 12 through {@link #getUploadCallback()}.
     */
    private void openFileChooser(ValueCallback<Uri> callback, String acceptType) {
        uploadCallback = callback;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        // An empty accept type from the page means any file type.
        pick.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
        // The millisecond timestamp gives each opening its own photo file in the external cache
        // folder.
        File photo = new File(activity.getExternalCacheDir(), "web_upload_" + System.currentTimeMillis() + ".jpg");
        cameraFilePath = photo.getAbsolutePath();
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        Intent chooser = Intent.createChooser(pick, null);
        // The camera is offered next to the file pickers in the same chooser; a photo is written
        // to cameraFilePath rather than returned as data.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        activity.startActivityForResult(chooser, REQUEST_CODE_UPLOAD);
    }

    private class PageClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, WebResourceRequest request) {
            // The request-based form funnels into the string form, so both platform entry points
            // take one path.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
            // Without a callback, or when it returns false, the WebView loads the url itself.
            return clientCallback != null && clientCallback.onOverridUrlLoading((WebView) view, url);
        }

        @Override
        public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
            // Shown on every start and hidden on finish or error, so a failed load does not leave
            // the bar up.
            showLoading();
            if (clientCallback != null) {
                clientCallback.onPageStarted((WebView) view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {
            hideLoading();
            if (clientCallback != null) {
                clientCallback.onPageFinished((WebView) view, url);
            }
        }

        @Override
        public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
            hideLoading();
            if (clientCallback != null) {
                clientCallback.onReceivedError((WebView) view, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedSslError(android.webkit.WebView view, final android.webkit.SslErrorHandler handler,
                                       final SslError error) {
            if (clientCallback == null) {
                // With no callback to decide, the load with the certificate error is cancelled.
                handler.cancel();
                return;
            }
            // The platform handler and error are wrapped in the SDK's interface types; the wrapper
            // passes cancel to the platform handler and the error only through its text.
            clientCallback.onReceivedSslError((WebView) view,
                    new com.tencent.smtt.export.external.interfaces.SslErrorHandler() {
                        @Override
                        public void cancel() {
                            handler.cancel();
                        }
                    },
                    new com.tencent.smtt.export.external.interfaces.SslError() {
                        @Override
                        public String toString() {
                            return error.toString();
                        }
                    });
        }

        @Override
        public void doUpdateVisitedHistory(android.webkit.WebView view, String url, boolean isReload) {
            if (clientCallback != null) {
                clientCallback.onUpdateVisitedHistory((WebView) view, url, isReload);
            }
        }
    }

    private class ChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(android.webkit.WebView view, String title) {
            // Stored before the callback, so getCurrentTitle already returns the new title inside
            // it.
            currentTitle = title;
            if (clientCallback != null) {
                clientCallback.onReceivedTitle((WebView) view, title);
            }
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            // The capture hint is not passed on; the chooser always offers both the camera and the
            // file pickers.
            WebClient.this.openFileChooser(uploadFile, acceptType);
        }
    }
}

// Stand-in for the X5 browser engine (Tencent TBS) CookieManager: hands on to android.webkit's.
package com.tencent.smtt.sdk;

public class CookieManager {
    private static CookieManager instance;

    public static synchronized CookieManager getInstance() {
        if (instance == null) {
            instance = new CookieManager();
        }
        return instance;
    }

    private android.webkit.CookieManager web() {
        return android.webkit.CookieManager.getInstance();
    }

    public void setAcceptCookie(boolean accept) {
        web().setAcceptCookie(accept);
    }

    public void setCookie(String url, String value) {
        web().setCookie(url, value);
    }

    public String getCookie(String url) {
        return web().getCookie(url);
    }

    public void removeAllCookies(ValueCallback<Boolean> callback) {
        web().removeAllCookies(callback);
    }

    @SuppressWarnings("deprecation")
    public void removeAllCookie() {
        web().removeAllCookie();
    }

    public void setAcceptThirdPartyCookies(WebView webView, boolean accept) {
        web().setAcceptThirdPartyCookies(webView, accept);
    }

    public void flush() {
        web().flush();
    }
}

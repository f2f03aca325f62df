package com.gartetor.util;

import android.webkit.CookieManager;

import org.apache.http.Header;

import java.util.List;

/**
 * Session cookie upkeep around sign-in and sign-out, in the shared web cookie jar.
 */
public class AppUtil {

    /** Before a sign-in flow: lets the cookie jar take the cookies the server sets. */
    public static void prepare() {
        CookieManager.getInstance().setAcceptCookie(true);
    }

    /** After sign-out: drops all cookies of the old session. */
    public static void reset() {
        // The null callback means no notice of completion; flush then writes the emptied store to
        // disk.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    /** Sets each "name=value" of cookies for domain. */
    public static void saveCookies(String domain, List<String> cookies) {
        CookieManager cookieManager = CookieManager.getInstance();
        for (String cookie : cookies) {
            // Each entry gets an explicit domain attribute, so it is sent to that domain and its
            // subdomains.
            cookieManager.setCookie("http://" + domain, cookie.trim() + "; domain=" + domain);
        }
        cookieManager.flush();
    }

    /** Copies the Set-Cookie headers to domain too. */
    public static void syncCookies(String domain, Header[] setCookies) {
        CookieManager cookieManager = CookieManager.getInstance();
        for (Header header : setCookies) {
            // Header values are stored as they came, unlike saveCookies, and are not flushed here.
            cookieManager.setCookie("http://" + domain, header.getValue());
        }
    }
}

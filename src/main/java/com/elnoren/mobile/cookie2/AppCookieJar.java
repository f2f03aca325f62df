/*
 * Copies cookies between OkHttp and the CookieManager from the tencent smtt SDK. saveCookies
 * writes each OkHttp cookie under the request URL and then flushes and syncs. loadCookies reads
 * that URL's cookie string back, splits it, and parses each piece into an OkHttp Cookie.
 */
package com.elnoren.mobile.cookie2;

import com.elnoren.reader.cookie.ReaderCookieStore;
import com.gartetor.util.StringUtils2;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class AppCookieJar implements ReaderCookieStore {

    @Override
    public void saveCookies(HttpUrl httpUrl, List<Cookie> cookies) {
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        for (Cookie cookie : cookies) {
            // Each cookie is stored in its Set-Cookie text form (Cookie.toString), keyed by the
            // full request URL rather than by its domain.
            cm.setCookie(httpUrl.url().toString(), cookie.toString());
        }
        // The flush and both sync calls follow every save, even when the list is empty.
        cm.flush();
        CookieSyncManager.getInstance().sync();
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public List<Cookie> loadCookies(HttpUrl httpUrl) {
        List<Cookie> cookiesList = new ArrayList<>();
        CookieManager cm = CookieManager.getInstance();
        // The manager returns one header-style string such as "a=1; b=2", which the split below
        // turns into "a=1" and " b=2".
        String cookieString = cm.getCookie(httpUrl.url().toString());
        if (!StringUtils2.isEmpty(cookieString)) {
            //通过分号切分获取cookie
            String[] cookies = cookieString.split(";");
            //迭代获取cookie
            for (String cookie : cookies) {
                // Cookie.parse returns null for a piece it cannot read, and such pieces are
                // skipped, so an empty or null store string gives an empty list.
                Cookie item = Cookie.parse(httpUrl, cookie);
                if (item != null) {
                    cookiesList.add(item);
                }
            }
        }
        return cookiesList;
    }
}

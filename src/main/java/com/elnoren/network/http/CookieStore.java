package com.elnoren.network.http;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Keeps the cookies OkHttp receives and hands them back for later requests to the same URL.
 */
public interface CookieStore {
    void saveCookies(HttpUrl url, List<Cookie> cookies);

    /**
     * Called before each request of a client built with this store; return an empty list, not
     * null, when there are none.
     */
    List<Cookie> loadCookies(HttpUrl url);
}

/*
 * Cookie store backed by CookieCache and keyed by the full URL string, so two URLs that differ
 * only in path or query keep separate cookies. saveCookies records each cookie as a bare
 * name=value string on a background task, dropping attributes such as domain, path and expiry.
 * loadCookies reads the cached string back through AsyncRunner and parses each piece against the
 * requested URL.
 */
package com.elnoren.network;

import com.elnoren.network.cookie.CookieCache;
import com.elnoren.network.http.CookieStore;
import com.elnoren.util.AsyncRunner;
import com.elnoren.util.ResultTask;
import com.gartetor.util.StringUtil;
import com.elnoren.util.Task;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SharedCookieJar implements CookieStore {

    @Override
    public void saveCookies(final HttpUrl url, final List<Cookie> cookies) {
        AsyncRunner.run(new Task() {
            @Override
            public void run() {

                // A null URL or cookie list saves nothing.
                if (url != null && cookies != null) {
                    List<String> cookieStrings = new ArrayList<String>();
                    for (Cookie cookie : cookies) {
                        cookieStrings.add(cookie.name() + "=" + cookie.value());
                    }
                    CookieCache.put(url.toString(), cookieStrings);
                }
            }
        });
    }

    @Override
    public List<Cookie> loadCookies(final HttpUrl url) {
        return AsyncRunner.runForResult(new ArrayList<Cookie>(), new ResultTask<List<Cookie>>() {
            @Override
            public List<Cookie> compute() {
                List<Cookie> cookies = new ArrayList<Cookie>();
                String cookieContent = CookieCache.get(url.toString());
                if (StringUtil.isNotEmpty(cookieContent)) {
                    // Entries are stored as name=value only, so splitting on ';' gives one
                    // cookie per entry.
                    String[] cookieStrings = cookieContent.split(";");
                    for (String cookieString : cookieStrings) {
                        // Cookie.parse rejects an entry without '=' and returns null, so "a=1;b"
                        // yields only the cookie a.
                        Cookie cookie = Cookie.parse(url, cookieString);
                        if (cookie != null) {
                            cookies.add(cookie);
                        }
                    }
                }
                return cookies;
            }
        });
    }
}

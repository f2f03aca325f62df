/*
 * Checks two cookie jars. PersistentCookieJar saves asynchronously, so the first test polls
 * loadCookies (up to 1500 times at 10 ms) until the cookie shows up, and then checks that
 * CookieHelper.getCookie2 reports it for the same URL. AppCookieJar is read back right after
 * saving.
 */
package com.elnoren.mobile.cookie;

import com.elnoren.mobile.cookie2.AppCookieJar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PersistentCookieJarTest {
    /**
     * Both tests save and load cookies for this one URL.
     */
    private final HttpUrl url = HttpUrl.get("http://app.example/home");

    @Test
    public void savedCookieComesBackThroughWebViewStore() throws Exception {
        PersistentCookieJar jar = new PersistentCookieJar();
        jar.saveCookies(url, Collections.singletonList(Cookie.parse(url, "sid=abc")));
        // Saving is asynchronous.
        List<Cookie> cookies = jar.loadCookies(url);
        for (int i = 0; i < 1500 && cookies.isEmpty(); i++) {
            Thread.sleep(10);
            cookies = jar.loadCookies(url);
        }
        assertEquals(1, cookies.size());
        assertEquals("abc", cookies.get(0).value());
        // A web page on the same host sees the cookie too.
        assertEquals("sid=abc", CookieHelper.getCookie2(url.toString()));
    }

    @Test
    public void appCookieJarRoundTrip() {
        AppCookieJar jar = new AppCookieJar();
        jar.saveCookies(url, Collections.singletonList(Cookie.parse(url, "token=42")));
        List<Cookie> cookies = jar.loadCookies(url);
        // The last loaded entry is the one checked for the saved name and value.
        assertEquals("token", cookies.get(cookies.size() - 1).name());
        assertEquals("42", cookies.get(cookies.size() - 1).value());
    }
}

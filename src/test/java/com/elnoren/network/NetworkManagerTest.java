package com.elnoren.network;

import com.elnoren.network.http.CookieStore;

import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

    @After
    public void tearDown() {
        NetworkManager.init(RuntimeEnvironment.getApplication(), null);
    }

    @Test
    public void initKeepsConfigAndFillsTheRest() {
        CookieStore store = new SharedCookieJar();
        NetworkManager.init(RuntimeEnvironment.getApplication(), new NetworkConfig.Builder()
                .setBaseUrl("http://127.0.0.1/")
                .setAppKey("key1")
                .setCookieStore(store)
                .build());

        assertEquals("http://127.0.0.1/", NetworkManager.getBaseUrl());
        assertEquals("key1", NetworkManager.getAppKey());
        assertSame(store, NetworkManager.getCookieStore());
        // Headers were not set, so the default provider answers.
        assertEquals(NetworkManager.getLocale(),
                NetworkManager.getHeaders().createHttpConfig().getHeaders().get("Accept-Language"));
        assertNull(NetworkManager.getClientConfig());
    }

    @Test
    public void defaultCookieStoreKeepsCookiesPerUrl() throws Exception {
        // The application set its own config at start: clear it to reach the default store.
        NetworkManager.init(RuntimeEnvironment.getApplication(), null);
        HttpUrl url = HttpUrl.get("http://127.0.0.1/api/list");
        CookieStore store = NetworkManager.getCookieStore();
        store.saveCookies(url, Collections.singletonList(Cookie.parse(url, "sid=abc; Path=/")));
        // Saving is asynchronous.
        List<Cookie> cookies = store.loadCookies(url);
        for (int i = 0; i < 100 && cookies.isEmpty(); i++) {
            Thread.sleep(10);
            cookies = store.loadCookies(url);
        }
        assertEquals(1, cookies.size());
        assertEquals("sid", cookies.get(0).name());
        assertEquals("abc", cookies.get(0).value());
    }
}

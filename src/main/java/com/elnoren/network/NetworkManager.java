/*
 * Static access point for the networking settings. init stores the application and a config. Each
 * getter reads that config, or a freshly built default one when init was never called, and falls
 * back field by field to a newly built default config when the stored value is null. The default
 * methods create a new DefaultHeadersProvider and SharedCookieJar on every call.
 */
package com.elnoren.network;

import android.app.Application;
import android.os.Build;
import android.os.LocaleList;

import com.elnoren.network.http.CookieStore;

import java.util.Locale;

public class NetworkManager {
    private NetworkManager() {
    }

    private static Application application;

    public static void init(Application app, NetworkConfig config) {
        application = app;
        NetworkManager.config = config;
    }

    private static NetworkConfig config;

    private static NetworkConfig currentConfig() {
        return config != null ? config : defaultConfig();
    }

    public static NetworkConfig defaultConfig() {
        return new NetworkConfig.Builder()
                .setBaseUrl(getUserAgent())
                .setAppKey(getLocale())
                .setHeaders(defaultHeaders())
                .setCookieStore(defaultCookieStore())
                .build();
    }

    public static String getUserAgent() {
        return System.getProperty("http.agent");
    }

    public static String getLocale() {
        // LocaleList exists from API 24 (N); there the first adjusted default locale is used,
        // otherwise the JVM default, both as strings such as en_US.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return LocaleList.getAdjustedDefault().get(0).toString();
        } else {
            return Locale.getDefault().toString();
        }
    }

    public static HeadersProvider defaultHeaders() {
        return new DefaultHeadersProvider();
    }

    public static CookieStore defaultCookieStore() {
        return new SharedCookieJar();
    }

    public static String getBaseUrl() {
        String baseUrl = currentConfig().getBaseUrl();
        return baseUrl == null ? defaultConfig().getBaseUrl() : baseUrl;
    }

    public static String getAppKey() {
        String appKey = currentConfig().getAppKey();
        return appKey == null ? defaultConfig().getAppKey() : appKey;
    }

    public static HeadersProvider getHeaders() {
        HeadersProvider headers = currentConfig().getHeaders();
        return headers == null ? defaultConfig().getHeaders() : headers;
    }

    public static CookieStore getCookieStore() {
        CookieStore cookieStore = currentConfig().getCookieStore();
        return cookieStore == null ? defaultConfig().getCookieStore() : cookieStore;
    }

    /**
     * Unlike the other getters this has no default: without a configured client config it returns
     * null, which the factories pass on as a null interceptor.
     */
    public static ClientConfigProvider getClientConfig() {
        return currentConfig() != null ? currentConfig().getClientConfig() : null;
    }
}

/*
 * Gathers client settings through setters and turns them into an OkHttpClient in create(). The
 * setters only store values, so a client sees just what was set before its create() call, and each
 * call builds a fresh client. Interceptors run in the order they are added: the URL rehosting one
 * first, then the header one, then the caller's array in array order.
 */
package com.elnoren.network.http;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.network.HeadersProvider;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Collects timeouts, headers, a cookie store and interceptors, and builds an OkHttpClient from
 * them.
 */
public class OkHttpClientFactory {
    /**
     * Defaults for each timeout, in seconds, because create() applies them with TimeUnit.SECONDS.
     */
    public static final long DEFAULT_CONNECT_TIMEOUT = 30;
    public static final long DEFAULT_READ_TIMEOUT = 30;
    public static final long DEFAULT_WRITE_TIMEOUT = 30;

    private long connectTimeout = DEFAULT_CONNECT_TIMEOUT;
    private long readTimeout = DEFAULT_READ_TIMEOUT;
    private long writeTimeout = DEFAULT_WRITE_TIMEOUT;
    private HeadersProvider headers;
    private CookieStore cookieStore;
    /**
     * Null leaves the client with only the built-in interceptors; null entries inside the array
     * are skipped.
     */
    private Interceptor[] interceptors;

    /** Timeouts are in seconds. */
    public void setConnectTimeout(long seconds) {
        connectTimeout = seconds;
    }

    public void setReadTimeout(long seconds) {
        readTimeout = seconds;
    }

    public void setWriteTimeout(long seconds) {
        writeTimeout = seconds;
    }

    public void setHeaderInterceptor(HeadersProvider headers) {
        this.headers = headers;
    }

    public void setCookieStore(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }

    public void setInterceptors(Interceptor[] interceptors) {
        this.interceptors = interceptors;
    }

    public OkHttpClient create() {
        // Rehosting is added first, so every later interceptor sees the rewritten URL.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                // A URL the code names with a literal host reaches the server the host setting
                // points at, when a run sets it.
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .url(ApiUrls.rehost(chain.request().url().toString())).build()));
        // Without a provider no header interceptor is added, and requests carry only the headers
        // their callers set.
        if (headers != null) {
            // The provider is asked on each request, so changed values (e.g. the locale) apply.
            builder.addInterceptor(chain -> {
                Request.Builder request = chain.request().newBuilder();
                // header() replaces any value the request already had for that name, so configured
                // headers override per-call ones.
                for (Map.Entry<String, String> e : headers.createHttpConfig().getHeaders().entrySet()) {
                    if (e.getValue() != null) {
                        request.header(e.getKey(), e.getValue());
                    }
                }
                return chain.proceed(request.build());
            });
        }
        // Without a store OkHttp keeps its default cookie jar, which stores no cookies.
        if (cookieStore != null) {
            builder.cookieJar(new CookieJar() {
                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    cookieStore.saveCookies(url, cookies);
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    return cookieStore.loadCookies(url);
                }
            });
        }
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                // The factories pass {null} when no client config is set.
                if (interceptor != null) {
                    builder.addInterceptor(interceptor);
                }
            }
        }
        return builder.build();
    }
}

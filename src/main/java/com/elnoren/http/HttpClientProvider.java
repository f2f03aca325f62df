package com.elnoren.http;

import android.content.Context;

import okhttp3.OkHttpClient;

/**
 * The HTTP client of a screen's lifetime: made in init, its connections closed in release.
 */
public class HttpClientProvider {
    private OkHttpClient client;

    public void init(Context context) {
        // cache(null) means responses are not stored on disk.
        client = new OkHttpClient.Builder().cache(null).build();
    }

    public OkHttpClient getClient() {
        return client;
    }

    public void release() {
        if (client != null) {
            // evictAll closes idle pooled connections. After this, getClient returns null until
            // init runs again.
            client.connectionPool().evictAll();
            client = null;
        }
    }
}

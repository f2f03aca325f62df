package com.elnoren.reader.epub.api;

import com.elnoren.network.ClientFactory;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The reader's HTTP client for the sync server: asynchronous GET and form POST, results on the
 * okhttp callback thread.
 */
public class ApiClient {

    /**
     * Created with the class and never replaced, so every caller shares one OkHttpClient and its
     * connection pool.
     */
    private static final ApiClient INSTANCE = new ApiClient();

    /** The client the app configures at start: its headers, cookie store and host setting. */
    private final OkHttpClient client = ClientFactory.createClient().create();

    private ApiClient() {
    }

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    public void get(String url, Callback callback) {
        // enqueue returns at once; the callback runs later on an OkHttp worker thread, not the
        // calling thread.
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    public void post(String url, FormBody body, Callback callback) {
        client.newCall(new Request.Builder().url(url).post(body).build()).enqueue(callback);
    }
}

// Stands in for the call/meeting SDK's base (RKCloud): one HTTP request to the SDK's server.
package com.calvodor.sdkbase;

import java.util.Map;

public class Request {
    public final int type;
    final String host;
    final String path;
    public Map<String, String> params;
    public HttpCallback mHttpCallback;
    private volatile boolean cancelled;

    public Request(int type, String host, String path) {
        this.type = type;
        this.host = host;
        this.path = path;
    }

    public void cancelRequest() {
        cancelled = true;
    }

    boolean isCancelled() {
        return cancelled;
    }
}

package com.elnoren.network.http;

import java.util.Map;

/**
 * The headers added to every request of a client.
 */
public class HeaderConfig {
    private final Map<String, String> headers;

    public HeaderConfig(Map<String, String> headers) {
        // The map is kept as given. Entries with a null value are skipped when the headers are
        // added.
        this.headers = headers;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}

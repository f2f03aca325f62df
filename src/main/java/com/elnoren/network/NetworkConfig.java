/*
 * Immutable holder for the base URL, app key, headers provider, cookie store and client config
 * that NetworkManager reads. Instances are made only through Builder, whose fields start null.
 * toBuilder copies all five values into a new Builder, so one setting can change without touching
 * the original. Any field may be left null; NetworkManager fills every null field except the
 * client config from its defaults.
 */
package com.elnoren.network;

import com.elnoren.network.http.CookieStore;

public class NetworkConfig {
    private final String appKey;
    private final String baseUrl;
    private final HeadersProvider headers;
    private final CookieStore cookieStore;
    private final ClientConfigProvider clientConfig;

    /**
     * Copies the builder's values, so later setter calls on the builder do not change this config.
     */
    private NetworkConfig(Builder builder) {
        baseUrl = builder.baseUrl;
        appKey = builder.appKey;
        headers = builder.headers;
        cookieStore = builder.cookieStore;
        clientConfig = builder.clientConfig;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getAppKey() {
        return appKey;
    }

    public HeadersProvider getHeaders() {
        return headers;
    }

    public CookieStore getCookieStore() {
        return cookieStore;
    }

    public ClientConfigProvider getClientConfig() {
        return clientConfig;
    }

    public Builder toBuilder() {
        return new Builder(this);
    }

    public static final class Builder {
        String baseUrl;
        String appKey;
        HeadersProvider headers;
        CookieStore cookieStore;
        ClientConfigProvider clientConfig;

        public Builder() {
        }

        /**
         * A null config gives the same empty builder as the no-argument constructor.
         */
        public Builder(NetworkConfig config) {
            if (config != null) {
                baseUrl = config.baseUrl;
                appKey = config.appKey;
                headers = config.headers;
                cookieStore = config.cookieStore;
                clientConfig = config.clientConfig;
            }
        }

        public Builder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setHeaders(HeadersProvider headers) {
            this.headers = headers;
            return this;
        }

        public Builder setCookieStore(CookieStore cookieStore) {
            this.cookieStore = cookieStore;
            return this;
        }

        public Builder setClientConfig(ClientConfigProvider clientConfig) {
            this.clientConfig = clientConfig;
            return this;
        }

        /**
         * Nothing is checked here, so unset fields stay null in the built config.
         */
        public NetworkConfig build() {
            return new NetworkConfig(this);
        }
    }
}

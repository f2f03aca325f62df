/*
 * Builds OkHttpClientFactory instances with the default connect, read and write timeouts plus
 * NetworkManager's headers provider and cookie store. The two methods differ only in that the
 * second also installs the client config's interceptor chain. Each call returns a new factory
 * object.
 */
package com.elnoren.network;

import com.elnoren.network.http.OkHttpClientFactory;

import okhttp3.Interceptor;

public class ClientFactory {
    public static OkHttpClientFactory createClient() {
        OkHttpClientFactory factory = new OkHttpClientFactory();
        factory.setConnectTimeout(OkHttpClientFactory.DEFAULT_CONNECT_TIMEOUT);
        factory.setReadTimeout(OkHttpClientFactory.DEFAULT_READ_TIMEOUT);
        factory.setWriteTimeout(OkHttpClientFactory.DEFAULT_WRITE_TIMEOUT);
        factory.setHeaderInterceptor(NetworkManager.getHeaders());
        factory.setCookieStore(NetworkManager.getCookieStore());
        return factory;
    }

    public static OkHttpClientFactory createClientWithInterceptors() {
        OkHttpClientFactory factory = new OkHttpClientFactory();
        factory.setConnectTimeout(OkHttpClientFactory.DEFAULT_CONNECT_TIMEOUT);
        factory.setReadTimeout(OkHttpClientFactory.DEFAULT_READ_TIMEOUT);
        factory.setWriteTimeout(OkHttpClientFactory.DEFAULT_WRITE_TIMEOUT);
        factory.setHeaderInterceptor(NetworkManager.getHeaders());
        factory.setCookieStore(NetworkManager.getCookieStore());
        // With no client config set, this one-element array carries a null interceptor.
        factory.setInterceptors(new Interceptor[]{NetworkManager.getClientConfig() == null ? null : NetworkManager.getClientConfig().getInterceptorChain()});
        return factory;
    }
}

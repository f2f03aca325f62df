/*
 * Builds Retrofit builders preset with NetworkManager's headers provider and cookie store; the
 * second variant also installs the client config's interceptor chain.
 */
package com.elnoren.network;

import com.elnoren.network.retrofit.RetrofitBuilder;

import okhttp3.Interceptor;

public class ApiClientFactory {
    public static RetrofitBuilder createBuilder() {
        return new RetrofitBuilder().setNetworkConfig(NetworkManager.getHeaders()).setCallAdapterFactory(NetworkManager.getCookieStore());
    }

    /**
     * The interceptor array always has exactly one element, and that element is null when no
     * client config is set.
     */
    public static RetrofitBuilder createBuilderWithInterceptors() {
        return new RetrofitBuilder()
                .setNetworkConfig(NetworkManager.getHeaders())
                .setCallAdapterFactory(NetworkManager.getCookieStore())
                .setInterceptors(new Interceptor[]{NetworkManager.getClientConfig() == null ? null : NetworkManager.getClientConfig().getInterceptorChain()});
    }
}

package com.elnoren.network;

import okhttp3.Interceptor;

/**
 * The interceptor a ClientConfigProvider hands to the client factories.
 */
public interface ClientInterceptor extends Interceptor {
}

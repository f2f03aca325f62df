/*
 * Supplies the interceptor chain that the client factories install when asked for interceptors.
 */
package com.elnoren.network;

public abstract class ClientConfigProvider {

    public abstract ClientInterceptor getInterceptorChain();
}

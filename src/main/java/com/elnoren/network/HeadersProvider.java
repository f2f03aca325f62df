/*
 * Supplies the HeaderConfig that the client and Retrofit builders obtain through
 * NetworkManager.getHeaders().
 */
package com.elnoren.network;

import com.elnoren.network.http.HeaderConfig;

public abstract class HeadersProvider {
    public abstract HeaderConfig createHttpConfig();
}

/*
 * Default header source: sends the system http.agent property as User-Agent and the locale string,
 * such as en_US, as Accept-Language, in a new map on each call.
 */
package com.elnoren.network;

import com.elnoren.network.http.HeaderConfig;

import java.util.HashMap;
import java.util.Map;

public class DefaultHeadersProvider extends HeadersProvider {
    @Override
    public HeaderConfig createHttpConfig() {
        Map<String, String> map = new HashMap<>();
        map.put("User-Agent", NetworkManager.getUserAgent());
        map.put("Accept-Language", NetworkManager.getLocale());
        return new HeaderConfig(map);
    }
}

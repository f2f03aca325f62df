/*
 * Holds one cookie string per key in a static map shared across the whole process; put stores or
 * replaces it and get reads it back.
 */
package com.elnoren.network.cookie;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide cookie strings by key, read back joined with ";".
 */
public class CookieCache {
    private static final Map<String, String> cache = new ConcurrentHashMap<>();

    private CookieCache() {
    }

    public static void put(String key, List<String> cookies) {
        // An empty list stores "".
        cache.put(key, TextUtils.join(";", cookies));
    }

    public static String get(String key) {
        return cache.get(key);
    }
}

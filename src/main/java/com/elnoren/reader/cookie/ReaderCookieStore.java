package com.elnoren.reader.cookie;

import com.elnoren.network.http.CookieStore;

/**
 * The cookie store the host app hands the reader module: the same save/load pair as the network
 * layer's CookieStore.
 */
public interface ReaderCookieStore extends CookieStore {
}

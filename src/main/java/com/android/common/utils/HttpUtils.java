package com.android.common.utils;

import com.gartetor.util.FileDownloader;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Plain HTTP requests of the in-house library.
 */
public class HttpUtils {

    /**
     * The body of a GET of url, with params (may be null) added to its query; null on failure.
     */
    public static String httpGet(String url, List<NameValuePair> params) {
        StringBuilder u = new StringBuilder(url);
        if (params != null) {
            for (NameValuePair p : params) {
                // The first parameter gets '?' unless url already has a query: "a?x=1" plus b="c
                // d" gives "a?x=1&b=c%20d". Names are not encoded.
                u.append(u.indexOf("?") < 0 ? '?' : '&').append(p.getName()).append('=')
                        .append(android.net.Uri.encode(p.getValue()));
            }
        }
        return FileDownloader.getString(u.toString());
    }
}

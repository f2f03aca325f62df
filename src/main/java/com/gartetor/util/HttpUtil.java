package com.gartetor.util;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * Plain downloads over FileDownloader's client (its headers and cookies).
 */
public class HttpUtil {

    /** The body of a 200 reply to a GET of url, as bytes; null for any other reply. */
    public static byte[] downloadBytes(String url) throws IOException {
        // Any status other than 1, or a reply without an entity, gives null rather than an
        // exception.
        return (byte[]) FileDownloader.request(url, false, new FileDownloader.ResponseHandler() {
            @Override
            public Object handleResponse(int status, HttpEntity entity) {
                if (status != 1 || entity == null) {
                    return null;
                }
                // A failed read of the body also gives null, so callers cannot tell it from a
                // rejected reply.
                try {
                    return EntityUtils.toByteArray(entity);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        });
    }

    /** The body of a GET of url as text, or null when it could not be had. */
    public static String get(String url) {
        return FileDownloader.getString(url);
    }
}

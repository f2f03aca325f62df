package com.gartetor.util;

import android.content.Context;
import android.webkit.CookieManager;

import com.elnoren.mobile.ApiUrls;

/**
 * Reads the login cookies the HTTP layer keeps in the shared WebView cookie store.
 */
public class CookieUtils {

    public static final String UID_COOKIE = "uid";

    /** The uid cookie of the server host, or null when there is none. */
    public static String getUid(Context context) {
        // Read for the base URL only, so a uid set for another host is not seen.
        String cookies = CookieManager.getInstance().getCookie(ApiUrls.getBaseUrl());
        if (cookies == null) {
            return null;
        }
        for (String pair : cookies.split(";")) {
            // Split at the first '=' only, so a value holding '=' stays whole.
            String[] nameValue = pair.trim().split("=", 2);
            if (nameValue.length == 2 && nameValue[0].equals(UID_COOKIE)) {
                return nameValue[1];
            }
        }
        return null;
    }
}

package com.gartetor.util;

import android.content.Context;

/**
 * Network state and simple fetches, through FileDownloader.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return FileDownloader.isNetworkAvailable(context);
    }

    public static boolean isWifiConnected(Context context) {
        return FileDownloader.isWifiConnected(context);
    }

    /**
     * Same answer as FileDownloader.isMobileNetwork, under another name.
     */
    public static boolean isMobileConnected(Context context) {
        return FileDownloader.isMobileNetwork(context);
    }

    /** GETs url; the body, or null on failure. */
    public static String fetchContent(String url) {
        // Same call as HttpUtil.get, so both give the same results and the same nulls.
        return FileDownloader.getString(url);
    }
}

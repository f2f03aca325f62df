package com.elnoren.util;

import com.gartetor.util.DigestUtil;

/**
 * Keys of resources made on this device.
 */
public class KeyUtils {

    /** The key of the resource behind text (a link): the MD5 of the text. */
    public static String createKey(String text) {
        // Equal texts always give equal keys, so one link maps to one resource.
        return DigestUtil.digest(text);
    }
}

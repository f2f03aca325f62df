package com.gartetor.util;

/**
 * String tests under the older name; they share StringUtils2's rules.
 */
public class StringUtil {

    public static boolean isEmpty(CharSequence s) {
        return StringUtils2.isEmpty(s);
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !StringUtils2.isEmpty(s);
    }

    /**
     * Same test as isEmpty; text holding only whitespace is not empty.
     */
    public static boolean isNullOrEmpty(CharSequence s) {
        return StringUtils2.isEmpty(s);
    }

    public static boolean isBlank(CharSequence s) {
        return StringUtils2.isBlank(s);
    }

    public static boolean isEqual(String a, String b) {
        return StringUtils2.isEqual(a, b);
    }

    /** Gives a URL without a scheme the http:// scheme and trims it. */
    public static String formatUrl(String url) {
        if (url == null) {
            return null;
        }
        // Trimmed first, so leading spaces do not hide an existing scheme.
        url = url.trim();
        if (url.length() > 0 && !url.contains("://")) {
            url = "http://" + url;
        }
        return url;
    }
}

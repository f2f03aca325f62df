package com.gartetor.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds web addresses in text.
 */
public class UrlUtils {
    /**
     * A match runs until whitespace or a character in U+4E00–U+9FA5, so trailing punctuation such
     * as ")" stays in the address.
     */
    private static final Pattern URL = Pattern.compile("(https?://|www\\.)[^\\s\\u4e00-\\u9fa5]+", Pattern.CASE_INSENSITIVE);

    private UrlUtils() {
    }

    /** The first http(s):// or www. address in text, or null when there is none. */
    public static String findUrl(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = URL.matcher(text);
        return matcher.find() ? matcher.group() : null;
    }
}

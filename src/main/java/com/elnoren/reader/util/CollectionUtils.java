package com.elnoren.reader.util;

import java.util.Collection;

/**
 * Null-safe checks on collections and strings.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(CharSequence text) {
        // Only null or zero length count as empty; a string of spaces is not empty.
        return text == null || text.length() == 0;
    }

    /** True when both are null or a equals b. */
    public static boolean isEqual(Object a, Object b) {
        // The equals method of a decides. isEqual(null, null) is true.
        return a == null ? b == null : a.equals(b);
    }

    /** The text, or "" for null. */
    public static String toDisplayText(String text) {
        return text == null ? "" : text;
    }
}

package com.gartetor.util;

/**
 * Null-safe string tests shared by the app.
 */
public class StringUtils2 {

    /** True when s is null or has no characters. */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(CharSequence s) {
        return isEmpty(s);
    }

    /** True when s is null or holds only whitespace. */
    public static boolean isBlank(CharSequence s) {
        // trim() drops only characters up to U+0020, so text made of U+3000 ideographic spaces is
        // not blank.
        return s == null || s.toString().trim().length() == 0;
    }

    /** True when both are null or both hold the same text. */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEquals(String a, String b) {
        return isEqual(a, b);
    }

    public static boolean equals(String a, String b) {
        return isEqual(a, b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        // Null equals only null, as in isEqual.
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** True when s starts with http:// or https://. */
    public static boolean isUrl(String s) {
        return s != null && (s.startsWith("http://") || s.startsWith("https://"));
    }

    /** s.substring(start, end) with end clipped to the length; null stays null. */
    public static String substring(String s, int start, int end) {
        if (s == null) {
            return null;
        }
        // Only end is clipped: ("abc", 1, 10) gives "bc", ("abc", 5, 9) gives "", and a negative
        // start below end throws.
        end = Math.min(end, s.length());
        return start >= end ? "" : s.substring(start, end);
    }
}

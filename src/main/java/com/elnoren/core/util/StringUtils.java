package com.elnoren.core.util;

public class StringUtils {

    /** True for null or "". */
    public static boolean isEmpty(String s) {
        // Only null and "" count; " " is not empty.
        return s == null || s.length() == 0;
    }
}

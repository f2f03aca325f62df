package com.android.common.utils;

/**
 * String checks of the app's helper library.
 */
public class StringUtils {

    /** True for null or "". */
    public static boolean isEmpty(String str) {
        // A string of only spaces counts as not empty.
        return str == null || str.length() == 0;
    }
}

// Stand-in for com.android.common.utils.StringUtils of the app's helper library (no public
// artifact): only the members the app calls.
package com.android.common.utils;

public class StringUtils {

    /** True for null or "". */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}

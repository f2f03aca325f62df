package com.elnoren.mobile.util;

import java.util.Collection;

/**
 * Null-safe emptiness test for any collection.
 */
public class ListUtils {

    /** True when list is null or has no items. */
    public static boolean isEmpty(Collection<?> list) {
        // The null test comes first so a null list never reaches isEmpty().
        return list == null || list.isEmpty();
    }
}

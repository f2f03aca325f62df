package com.elnoren.reader.util;

import java.util.UUID;

/**
 * Ids of new bookmarks and marks.
 */
public class UuidUtil {

    public static String randomUuid() {
        // 32 hex characters: a random UUID without its dashes.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String newUuid() {
        return randomUuid();
    }
}

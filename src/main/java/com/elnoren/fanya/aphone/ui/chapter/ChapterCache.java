package com.elnoren.fanya.aphone.ui.chapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Chapter data kept in memory by chapter id for the current user; cleared on logout.
 */
public class ChapterCache {

    private static final Map<String, Object> chapters = new HashMap<>();

    public static void clear() {
        // Locked on the map itself; every access takes the same lock.
        synchronized (chapters) {
            chapters.clear();
        }
    }
}

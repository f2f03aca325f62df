package com.elnoren.mobile.group;

import java.util.HashMap;
import java.util.Map;

/**
 * Groups of the current user kept in memory by id; cleared on logout.
 */
public class GroupCache {

    private static GroupCache instance;

    private final Map<String, Group> groups = new HashMap<>();

    public static synchronized GroupCache getInstance() {
        if (instance == null) {
            instance = new GroupCache();
        }
        return instance;
    }

    /**
     * Synchronized because the map is a plain HashMap shared by every user of the singleton.
     */
    public synchronized void clear() {
        groups.clear();
    }
}

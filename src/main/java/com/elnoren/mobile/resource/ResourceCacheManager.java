package com.elnoren.mobile.resource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory copy of each user's resource list, filled by ResourceManager.refresh.
 */
public class ResourceCacheManager {

    private static final ResourceCacheManager INSTANCE = new ResourceCacheManager();

    private final Map<String, List<Resource>> resources = new HashMap<String, List<Resource>>();

    public static ResourceCacheManager getInstance() {
        return INSTANCE;
    }

    public synchronized void put(String owner, List<Resource> list) {
        resources.put(owner, list);
    }

    /** Drops every cached list, so the next refresh reads the database again. */
    public synchronized void clear() {
        resources.clear();
    }
}

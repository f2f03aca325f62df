package com.elnoren.mobile.resource;

/**
 * Would hold in-memory copies of the resource lists; no list in this checkout keeps one (see
 * ResourceManager), so there is nothing to clear.
 */
public class ResourceCacheManager {

    private static final ResourceCacheManager INSTANCE = new ResourceCacheManager();

    public static ResourceCacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing. Calling it any number of times has no effect.
     */
    public void clear() {
    }
}

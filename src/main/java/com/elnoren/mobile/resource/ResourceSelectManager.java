package com.elnoren.mobile.resource;

import java.util.List;

/**
 * Hands the resource selector's picks to the one listener that opened it without waiting for a
 * result. The listener is used once and then dropped.
 */
public class ResourceSelectManager {

    private static final ResourceSelectManager instance = new ResourceSelectManager();
    private OnResourcesLoadedListener listener;

    public static ResourceSelectManager getInstance() {
        return instance;
    }

    /**
     * Replaces any earlier listener, which then never hears a result.
     */
    public void setOnResourcesLoadedListener(OnResourcesLoadedListener listener) {
        this.listener = listener;
    }

    public void notifyResourcesLoaded(List<Resource> resourceList) {
        // Cleared before the call, so a second notify finds nothing. A listener set from inside
        // the callback survives for the next notify.
        OnResourcesLoadedListener l = listener;
        listener = null;
        if (l != null) {
            l.onResourcesLoaded(resourceList);
        }
    }
}

package com.elnoren.mobile.resource;

import java.util.List;

/**
 * Receives the resources picked in the resource selector.
 */
public interface OnResourcesLoadedListener {
    void onResourcesLoaded(List<Resource> resourceList);
}

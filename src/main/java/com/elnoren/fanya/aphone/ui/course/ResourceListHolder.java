/*
 * A process-wide singleton that holds one list of Resource objects for whoever sets it and reads
 * it back.
 */
package com.elnoren.fanya.aphone.ui.course;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class ResourceListHolder {

    private List<Resource> resources;

    /**
     * The JVM creates INSTANCE when this nested class is first initialized, which happens on the
     * first getInstance call.
     */
    private static class InstanceHolder {
        static ResourceListHolder INSTANCE = new ResourceListHolder();
    }

    public static ResourceListHolder getInstance() {
        return InstanceHolder.INSTANCE;
    }


    public void setResources(List<Resource> resources) {
        // Stores the caller's list reference as given.
        this.resources = resources;
    }

    public List<Resource> getResources() {
        // A null or empty list is replaced by a new empty list, so getResources never returns
        // null, and anything added to the returned list becomes the held list's contents.
        if (ListUtils.isEmpty(resources)) {
            resources = new ArrayList<>();
        }
        return resources;
    }


}

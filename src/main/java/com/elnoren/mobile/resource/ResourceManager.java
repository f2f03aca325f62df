package com.elnoren.mobile.resource;

import android.content.Context;

/**
 * Told when the user's resources changed on the server or in the database. The resource lists
 * that would reload on it are not in this checkout: each list here reads the database or the
 * server when it opens, so there is nothing to refresh.
 */
public class ResourceManager {

    private static final ResourceManager INSTANCE = new ResourceManager();

    public static ResourceManager getInstance() {
        return INSTANCE;
    }

    /**
     * All three are no-ops. Callers may call them after any change, and nothing reloads.
     */
    public void refresh(Context context) {
    }

    public void refreshResources(Context context) {
    }

    public void refreshHomeResources(Context context) {
    }
}

package com.elnoren.mobile.resource;

import android.content.Context;

import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.resource.dao.ResourceDao2;

/**
 * Keeps the current user's resource list up to date after resources changed on the server or in
 * the database.
 */
public class ResourceManager {

    private static final ResourceManager INSTANCE = new ResourceManager();

    public static ResourceManager getInstance() {
        return INSTANCE;
    }

    /** Reloads the current user's resources from the database into ResourceCacheManager, off the UI thread. */
    public void refresh(Context context) {
        final Context appContext = context.getApplicationContext();
        final String owner = LoginManager.getInstance(appContext).getCurrentUser().getId();
        new Thread() {
            @Override
            public void run() {
                ResourceCacheManager.getInstance().put(owner, ResourceDao2.getInstance(appContext).getByOwner(owner));
            }
        }.start();
    }
}

package com.elnoren.core;

import android.app.Application;

import com.elnoren.mobile.app.ActivityTracker;

/**
 * Base application: keeps the open activities (through ActivityTracker) so the app can be left
 * as a whole.
 */
public class CoreApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any activity is created, so screens can already use AppContextHolder.
        AppContextHolder.init(this);
        registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
    }

    /**
     * Finishes every open activity.
     */
    public void exitApp() {
        ActivityTracker.getInstance().finishAll();
    }
}

package com.elnoren.mobile.group;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks the feed lists to reload after a change made elsewhere (e.g. a praise). The manager posts
 * itself on the event bus; feeds subscribe to DynamicRefreshManager.
 */
public class DynamicRefreshManager {
    private static DynamicRefreshManager instance;

    public static synchronized DynamicRefreshManager getInstance() {
        if (instance == null) {
            instance = new DynamicRefreshManager();
        }
        return instance;
    }

    public void refresh() {
        // The singleton itself is the event, so subscribers take a DynamicRefreshManager parameter
        // and get this instance.
        EventBus.getDefault().post(this);
    }
}

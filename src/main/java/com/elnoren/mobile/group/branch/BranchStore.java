package com.elnoren.mobile.group.branch;

import org.greenrobot.eventbus.EventBus;

/**
 * Tells the circle screens that the people the user follows changed, so they load their lists
 * again (EventBus: {@link RefreshEvent}).
 */
public class BranchStore {

    private static final BranchStore instance = new BranchStore();

    public static BranchStore getInstance() {
        return instance;
    }

    /**
     * A plain (not sticky) post: only subscribers registered at this moment receive it.
     */
    public void refresh() {
        EventBus.getDefault().post(new RefreshEvent());
    }

    public static class RefreshEvent {
    }
}

package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.group.Group;

import java.util.List;

/**
 * Lets the user pick some of his groups on {@link GroupSelectActivity} and hands the picked
 * groups to the callback set before opening it.
 */
public class GroupSelector {

    /**
     * Called on the main thread, from the picker's confirm button.
     */
    public interface GroupCallback {
        void onGroupsSelected(List<Group> list);
    }

    private static final GroupSelector instance = new GroupSelector();

    /**
     * Only one callback is held at a time; a new one replaces the last, and it stays held until
     * clear.
     */
    private GroupCallback callback;

    public static GroupSelector getInstance() {
        return instance;
    }

    public void setCallback(GroupCallback callback) {
        this.callback = callback;
    }

    /** Drops the callback, so a finished screen is not held or called. */
    public void clear() {
        callback = null;
    }

    public static void open(Activity activity) {
        open(activity, null, 0);
    }

    public static void open(Activity activity, String title) {
        open(activity, title, 0);
    }

    /** Opens the picker; a maxCount above 0 limits how many groups may be picked. */
    public static void open(Activity activity, String title, int maxCount) {
        Intent intent = new Intent(activity, GroupSelectActivity.class);
        intent.putExtra(GroupSelectActivity.EXTRA_TITLE, title);
        intent.putExtra(GroupSelectActivity.EXTRA_MAX_COUNT, maxCount);
        activity.startActivity(intent);
    }

    /**
     * Only the picker reports a pick; with no callback set, the pick is dropped.
     */
    void onGroupsSelected(List<Group> groups) {
        if (callback != null) {
            callback.onGroupsSelected(groups);
        }
    }
}

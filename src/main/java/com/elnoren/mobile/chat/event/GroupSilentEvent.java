package com.elnoren.mobile.chat.event;

/**
 * Posted when the owner turns a group's "all members silent" on or off.
 */
public class GroupSilentEvent {
    private final String groupId;
    private final boolean silent;

    /**
     * silent is the new setting. groupId tells receivers which group it applies to.
     */
    public GroupSilentEvent(String groupId, boolean silent) {
        this.groupId = groupId;
        this.silent = silent;
    }

    public String getGroupId() {
        return groupId;
    }

    public boolean isSilent() {
        return silent;
    }
}

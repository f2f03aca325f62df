package com.elnoren.mobile.group;

/**
 * The unread state of one group: its bbs id, its name and when it was last updated.
 */
public class GroupUnreadMessage {

    private String groupId;
    private String groupName;
    /**
     * Same long type as Group.getLastUpdateTime, so a group's value can be copied in without
     * conversion.
     */
    private long lastUpdateTime;

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}

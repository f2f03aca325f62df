package com.elnoren.mobile.chat.bean;

import com.hyphenate.chat.EMGroup;

import java.util.List;

/**
 * A snapshot of a chat group for the screens that list its members: id, name, owner and members
 * as they were when it was taken.
 */
public class ChatGroupInfo {

    private final String groupId;
    private final String groupName;
    private final String owner;
    private final List<String> members;

    /**
     * The group must not be null. Its id, name, owner and members are read only once, here.
     */
    public ChatGroupInfo(EMGroup group) {
        groupId = group.getGroupId();
        groupName = group.getGroupName();
        owner = group.getOwner();
        members = group.getMembers();
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getOwner() {
        return owner;
    }

    public List<String> getMembers() {
        return members;
    }

    /**
     * Throws NullPointerException when the group gave a null member list.
     */
    public int getMemberCount() {
        return members.size();
    }
}

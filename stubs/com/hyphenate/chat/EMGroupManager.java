// Stands in for the chat SDK (Hyphenate/Easemob): keeps the groups in memory and tells the
// listeners what changes.
package com.hyphenate.chat;

import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class EMGroupManager {
    private final Map<String, EMGroup> groups = new LinkedHashMap<>();
    private final List<EMGroupChangeListener> listeners = new ArrayList<>();

    EMGroupManager() {
    }

    /** Creates a group owned by owner, with the owner and the given members in it. */
    public EMGroup createGroup(String owner, String groupName, String desc, String[] members) {
        EMGroup group = new EMGroup(UUID.randomUUID().toString(), groupName, desc, owner);
        group.members.add(owner);
        for (String member : members) {
            if (!group.members.contains(member)) {
                group.members.add(member);
            }
        }
        synchronized (groups) {
            groups.put(group.getGroupId(), group);
        }
        return group;
    }

    /** The groups the user is in. */
    public List<EMGroup> getAllGroups() {
        synchronized (groups) {
            return new ArrayList<>(groups.values());
        }
    }

    public EMGroup getGroup(String groupId) {
        synchronized (groups) {
            return groups.get(groupId);
        }
    }

    public void changeGroupDescription(String groupId, String description) throws HyphenateException {
        EMGroup group = requireGroup(groupId);
        group.description = description;
    }

    public void addUsersToGroup(String groupId, String[] newMembers) throws HyphenateException {
        EMGroup group = requireGroup(groupId);
        for (String member : newMembers) {
            synchronized (group) {
                if (group.members.contains(member)) {
                    continue;
                }
                group.members.add(member);
            }
            for (EMGroupChangeListener listener : listeners()) {
                listener.onMemberJoined(groupId, member);
            }
        }
    }

    public void removeUserFromGroup(String groupId, String username) throws HyphenateException {
        EMGroup group = requireGroup(groupId);
        synchronized (group) {
            group.members.remove(username);
        }
        for (EMGroupChangeListener listener : listeners()) {
            listener.onMemberExited(groupId, username);
        }
    }

    public void leaveGroup(String groupId) throws HyphenateException {
        EMGroup group = requireGroup(groupId);
        synchronized (groups) {
            groups.remove(groupId);
        }
        for (EMGroupChangeListener listener : listeners()) {
            listener.onUserRemoved(groupId, group.getGroupName());
        }
    }

    public void destroyGroup(String groupId) throws HyphenateException {
        EMGroup group = requireGroup(groupId);
        synchronized (groups) {
            groups.remove(groupId);
        }
        for (EMGroupChangeListener listener : listeners()) {
            listener.onGroupDestroyed(groupId, group.getGroupName());
        }
    }

    public void addGroupChangeListener(EMGroupChangeListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeGroupChangeListener(EMGroupChangeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private List<EMGroupChangeListener> listeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    private EMGroup requireGroup(String groupId) throws HyphenateException {
        EMGroup group = getGroup(groupId);
        if (group == null) {
            throw new HyphenateException("group not exist: " + groupId);
        }
        return group;
    }
}

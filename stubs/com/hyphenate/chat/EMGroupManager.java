// Stands in for the chat SDK (Hyphenate/Easemob): keeps the groups in memory and tells the
// listeners what changes. "groups" is the chat server's copy; the device keeps its own copies
// (getGroup, getAllGroups), which the user's own calls update and a fetch from the server replaces.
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
    private final Map<String, EMGroup> localGroups = new LinkedHashMap<>();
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
        EMGroup local = group.copy();
        saveGroup(local);
        return local;
    }

    /** The groups the user is in, as this device knows them. */
    public List<EMGroup> getAllGroups() {
        synchronized (localGroups) {
            return new ArrayList<>(localGroups.values());
        }
    }

    public EMGroup getGroup(String groupId) {
        synchronized (localGroups) {
            return localGroups.get(groupId);
        }
    }

    /** Keeps the group as this device's copy. */
    public void saveGroup(EMGroup group) {
        synchronized (localGroups) {
            localGroups.put(group.getGroupId(), group);
        }
    }

    /** A fresh copy of the group as the server has it. */
    public EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        return requireGroup(groupId).copy();
    }

    /** Replaces this device's copies with the server's groups and returns them. */
    public List<EMGroup> getJoinedGroupsFromServer() {
        List<EMGroup> list = new ArrayList<>();
        synchronized (groups) {
            for (EMGroup group : groups.values()) {
                list.add(group.copy());
            }
        }
        synchronized (localGroups) {
            localGroups.clear();
            for (EMGroup group : list) {
                localGroups.put(group.getGroupId(), group);
            }
        }
        return list;
    }

    public void changeGroupDescription(String groupId, String description) throws HyphenateException {
        // There is no permission check here, so any user may rename or redescribe a group; the SDK
        // throws unless the caller is the owner or an admin.
        requireGroup(groupId).description = description;
        EMGroup local = getGroup(groupId);
        if (local != null) {
            local.description = description;
        }
    }

    public void changeGroupName(String groupId, String groupName) throws HyphenateException {
        requireGroup(groupId).groupName = groupName;
        EMGroup local = getGroup(groupId);
        if (local != null) {
            local.groupName = groupName;
        }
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
            addLocalMember(groupId, member);
            // Listeners run on the caller's thread before this returns, unlike the SDK, which
            // reports from its own thread.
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
        EMGroup local = getGroup(groupId);
        if (local != null) {
            synchronized (local) {
                local.members.remove(username);
            }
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
        synchronized (localGroups) {
            localGroups.remove(groupId);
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
        synchronized (localGroups) {
            localGroups.remove(groupId);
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

    private void addLocalMember(String groupId, String member) {
        EMGroup local = getGroup(groupId);
        if (local != null) {
            synchronized (local) {
                if (!local.members.contains(member)) {
                    local.members.add(member);
                }
            }
        }
    }

    /** The server's group. */
    private EMGroup requireGroup(String groupId) throws HyphenateException {
        EMGroup group;
        synchronized (groups) {
            group = groups.get(groupId);
        }
        if (group == null) {
            throw new HyphenateException("group not exist: " + groupId);
        }
        return group;
    }
}

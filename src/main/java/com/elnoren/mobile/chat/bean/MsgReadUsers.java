/*
 * Tracks read receipts for one sent group message. The receiver list is copied when the object is
 * built, and readers are gathered in the order they arrive, kept as a subset of the receivers. The
 * unread ids are the receivers not yet in that subset.
 */
package com.elnoren.mobile.chat.bean;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Who a sent group message went to, and which of them have read it.
 */
public class MsgReadUsers {

    private final List<String> userIds = new ArrayList<>();
    private final Set<String> readUserIds = new LinkedHashSet<>();

    public MsgReadUsers(List<String> userIds) {
        this.userIds.addAll(userIds);
    }

    /** Number of receivers. */
    public int size() {
        return userIds.size();
    }

    public int getReadUserCount() {
        return readUserIds.size();
    }

    /**
     * Ids that are not receivers are ignored, and the set drops repeats, so the read count never
     * exceeds size().
     */
    public void addReadUser(String userId) {
        if (userIds.contains(userId)) {
            readUserIds.add(userId);
        }
    }

    public List<String> getReadUserIds() {
        return new ArrayList<>(readUserIds);
    }

    public List<String> getUnReadUserIds() {
        List<String> unread = new ArrayList<>();
        for (String userId : userIds) {
            if (!readUserIds.contains(userId)) {
                unread.add(userId);
            }
        }
        return unread;
    }
}

// Stands in for the chat SDK (Hyphenate/Easemob): the push settings, kept in memory. There is no
// push service here, so nothing is sent either way.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMPushManager {
    private final List<String> noPushGroups = new ArrayList<>();
    private final List<String> noPushUsers = new ArrayList<>();

    EMPushManager() {
    }

    public synchronized void setNoPushGroups(List<String> groupIds) {
        noPushGroups.clear();
        noPushGroups.addAll(groupIds);
    }

    public synchronized List<String> getNoPushGroups() {
        return new ArrayList<>(noPushGroups);
    }

    public synchronized void setNoPushUsers(List<String> uids) {
        noPushUsers.clear();
        noPushUsers.addAll(uids);
    }
}

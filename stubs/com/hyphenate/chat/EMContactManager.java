// Stands in for the chat SDK (Hyphenate/Easemob): the user's black list, held in memory.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.HashSet;
import java.util.Set;

public class EMContactManager {
    private final Set<String> blackList = new HashSet<>();

    EMContactManager() {
    }

    public synchronized void addUserToBlackList(String username, boolean both) throws HyphenateException {
        // Never throws here, while the SDK's server call can.
        blackList.add(username);
    }

    public synchronized void removeUserFromBlackList(String username) throws HyphenateException {
        blackList.remove(username);
    }
}

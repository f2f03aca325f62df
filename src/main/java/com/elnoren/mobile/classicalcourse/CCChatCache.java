/*
 * A process-wide list filled by save and read as copies; its synchronized methods let it be filled
 * and read from different threads.
 */
package com.elnoren.mobile.classicalcourse;

import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * The recorded chat of the open CC replay, in time order.
 */
public class CCChatCache {

    private static final CCChatCache INSTANCE = new CCChatCache();

    private final List<CCChatItem> messages = new ArrayList<>();

    public static CCChatCache getInstance() {
        return INSTANCE;
    }

    public synchronized void save(ReplayChatMsg msg) {
        // The replay time is kept as its decimal text.
        messages.add(new CCChatItem(msg.getUserName(), msg.getContent(), String.valueOf(msg.getTime())));
    }

    public synchronized List<CCChatItem> getMessages() {
        // Returns a copy, so callers may iterate while save keeps adding.
        return new ArrayList<>(messages);
    }

    public synchronized void clear() {
        messages.clear();
    }
}

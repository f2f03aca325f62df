/*
 * Process-wide singleton list of live chat messages; every method synchronizes on the instance, so
 * one thread may add while another reads.
 */
package com.elnoren.mobile.classicalcourse;

import com.bokecc.sdk.mobile.live.pojo.ChatMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The public chat messages of the open CC live room, in arrival order.
 */
public class ChatMessageStore {

    private static final ChatMessageStore INSTANCE = new ChatMessageStore();

    private final List<ChatMessage> messages = new ArrayList<>();

    public static ChatMessageStore getInstance() {
        return INSTANCE;
    }

    public synchronized void add(ChatMessage message) {
        messages.add(message);
    }

    /**
     * Indexes run from 0 to size() - 1; a clear() between size() and get() makes get throw.
     */
    public synchronized ChatMessage get(int index) {
        return messages.get(index);
    }

    public synchronized int size() {
        return messages.size();
    }

    public synchronized void clear() {
        messages.clear();
    }
}

// Stand-in for the CX IM SDK (com.ndk.cxim) the live chat rooms run on, which can't be had: only
// the members the app calls.
package com.ndk.cxim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The IM's chat rooms, kept on this machine: a message sent to a room is stored in its history
 * under the next id, and the history is read in pages after a message id.
 */
public class CXIMManager {

    private static final CXIMManager INSTANCE = new CXIMManager();

    private final Map<String, List<CXIMMessage>> rooms = new HashMap<>();
    private long lastId;

    public static CXIMManager getInstance() {
        return INSTANCE;
    }

    public synchronized void sendChatroomMessage(String roomId, CXIMMessage message) {
        message.setMessageId(String.valueOf(++lastId));
        List<CXIMMessage> room = rooms.get(roomId);
        if (room == null) {
            room = new ArrayList<>();
            rooms.put(roomId, room);
        }
        room.add(message);
    }

    /** Up to count messages of the room after the one with afterId ("0": from the first). */
    public synchronized ArrayList<CXIMMessage> LoadNumbersChatroomOfMessagesAfterMessageId(String roomId, int count, String afterId) {
        ArrayList<CXIMMessage> page = new ArrayList<>();
        List<CXIMMessage> room = rooms.get(roomId);
        if (room == null) {
            return page;
        }
        long after = Long.parseLong(afterId);
        for (CXIMMessage m : room) {
            if (Long.parseLong(m.getMessageId()) > after && page.size() < count) {
                page.add(m);
            }
        }
        return page;
    }
}

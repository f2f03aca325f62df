// Stand-in for the CC (bokecc) live-class SDK, which can't be had: only the members the app calls.
package com.bokecc.sdk.mobile.live.pojo;

/**
 * A public chat message of a live room, with its sender and its second from the room's start.
 */
public class ChatMessage {

    private final String userName;
    private final String message;
    private final int time;

    public ChatMessage(String userName, String message, int time) {
        this.userName = userName;
        this.message = message;
        this.time = time;
    }

    public String getUserName() {
        return userName;
    }

    public String getMessage() {
        return message;
    }

    public int getTime() {
        return time;
    }
}

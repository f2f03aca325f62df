// Stand-in for the CC (bokecc) live-class SDK, which can't be had: only the members the app calls.
package com.bokecc.sdk.mobile.live.pojo;

/**
 * A chat message of a live room.
 */
public class ChatMessage {

    private String message;

    public String getMessage() {
        return message;
    }
}

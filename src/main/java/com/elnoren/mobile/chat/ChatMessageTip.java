package com.elnoren.mobile.chat;

/**
 * A tip line shown in a chat instead of a message bubble; it travels as the "chatMessageTip"
 * attribute of a message.
 */
public class ChatMessageTip {

    private String msg;

    /**
     * msg is the text of the tip line.
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }
}

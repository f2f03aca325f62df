package com.elnoren.mobile.chat.util;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

/**
 * Builds local chat messages.
 */
public class MessageFactory {

    /**
     * A blank group message stamped now. Saved into a group's conversation it keeps the
     * conversation in the chat list without showing any text.
     */
    public static EMMessage createMessage() {
        // No receiver is set here.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        // The empty text body is what keeps the message from showing any text.
        message.addBody(new EMTextMessageBody(""));
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setMsgTime(System.currentTimeMillis());
        return message;
    }
}

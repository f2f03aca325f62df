package com.elnoren.mobile.chat.manager;

import android.content.Context;

import com.elnoren.mobile.ApiUrls;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;

/**
 * Tells a group that the current user has read one of its messages: a command message to the
 * group naming the message read and the reader.
 */
public class GroupMessageAcker {

    public static final String ACTION_GROUP_READ_ACK = "groupReadAck";

    public static void sendGroupReadAck(Context context, EMMessage message) {
        EMMessage ack = EMMessage.createSendMessage(EMMessage.Type.CMD);
        ack.addBody(new EMCmdMessageBody(ACTION_GROUP_READ_ACK));
        ack.setChatType(EMMessage.ChatType.GroupChat);
        ack.setTo(message.getTo());
        ack.setAttribute("msgId", message.getMsgId());
        ack.setAttribute("uid", ApiUrls.getUid(context));
        EMClient.getInstance().chatManager().sendMessage(ack);
        message.setAcked(true);
    }
}

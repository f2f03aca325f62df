package com.elnoren.mobile.chat.util;

import com.elnoren.mobile.chat.bean.MsgReadUsers;
import com.elnoren.mobile.chat.manager.ChatGroupManager;
import com.elnoren.mobile.chat.manager.GroupMessageAcker;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the read receipts of the group messages sent in this session: a sent group message is
 * recorded with the group's members (other than the sender) as its receivers, and each read
 * receipt (a GroupMessageAcker command message) marks its reader.
 */
public class ChatMessageHelper {

    private static ChatMessageHelper instance;
    private final Map<String, MsgReadUsers> readUsers = new HashMap<>();

    public static synchronized ChatMessageHelper getInstance() {
        if (instance == null) {
            instance = new ChatMessageHelper();
            // The listener is added once, when the first instance is made.
            EMClient.getInstance().chatManager().addMessageListener(new EMMessageListener() {
                @Override
                public void onCmdMessageReceived(List<EMMessage> messages) {
                    for (EMMessage message : messages) {
                        // Only read receipts are handled, and missing attributes read as "". A
                        // receipt for a message not recorded here lands on a throwaway empty
                        // record, so it is dropped.
                        if (GroupMessageAcker.ACTION_GROUP_READ_ACK.equals(((EMCmdMessageBody) message.getBody()).action())) {
                            instance.getReadUsers(message.getStringAttribute("msgId", ""))
                                    .addReadUser(message.getStringAttribute("uid", ""));
                        }
                    }
                }
            });
        }
        return instance;
    }

    /** Records a group message just sent, with everyone it went to still unread. */
    public synchronized void handleSentMessage(EMMessage message) {
        if (message.getChatType() != EMMessage.ChatType.GroupChat) {
            return;
        }
        List<String> receivers = new ArrayList<>();
        EMGroup group = ChatGroupManager.getGroup(message.getTo());
        // When the group is unknown, the message is recorded with no receivers.
        if (group != null) {
            List<String> members = new ArrayList<>(group.getMembers());
            // The owner counts as a receiver too. The sender and duplicates are skipped: members
            // [a, b] with owner a, sent by b, give [a].
            members.add(group.getOwner());
            for (String member : members) {
                if (!member.equals(message.getFrom()) && !receivers.contains(member)) {
                    receivers.add(member);
                }
            }
        }
        // A second record with the same message id replaces the first.
        readUsers.put(message.getMsgId(), new MsgReadUsers(receivers));
    }

    /** The receivers of a message; a message not recorded has none. */
    public synchronized MsgReadUsers getReadUsers(String msgId) {
        MsgReadUsers users = readUsers.get(msgId);
        // The empty record returned here is not stored.
        return users != null ? users : new MsgReadUsers(new ArrayList<String>());
    }

    public MsgReadUsers getReadStatus(String msgId) {
        return getReadUsers(msgId);
    }
}

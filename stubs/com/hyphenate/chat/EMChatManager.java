// Stands in for the chat SDK (Hyphenate/Easemob): keeps the conversations in memory. There is no
// chat server: a sent message is stored in its conversation and reported sent (one with no body
// fails); a command message is not stored but handed to the message listeners, as the receivers'
// devices would get it.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.io.File;
import java.util.Collections;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
    private final Map<String, EMConversation> conversations = new LinkedHashMap<>();
    private final List<EMMessageListener> listeners = new ArrayList<>();

    EMChatManager() {
    }

    /**
     * Stores the message in its conversation and reports it sent through its status callback; a
     * message with no body fails there (the SDK's MESSAGE_INVALID, 500).
     */
    public void sendMessage(EMMessage message) {
        // Runs on the caller's thread and calls the status callback before returning, unlike the
        // SDK, which sends in the background.
        saveMessage(message);
        if (message.getBody() == null) {
            message.setStatus(EMMessage.Status.FAIL);
            if (message.statusCallback != null) {
                message.statusCallback.onError(500, "message has no body");
            }
            return;
        }
        message.setStatus(EMMessage.Status.SUCCESS);
        if (message.statusCallback != null) {
            message.statusCallback.onSuccess();
        }
        if (message.getBody() instanceof EMCmdMessageBody) {
            List<EMMessageListener> copy;
            synchronized (listeners) {
                copy = new ArrayList<>(listeners);
            }
            for (EMMessageListener listener : copy) {
                listener.onCmdMessageReceived(Collections.singletonList(message));
            }
        }
    }

    public void addMessageListener(EMMessageListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** Stores the message in its conversation without sending it. */
    public void saveMessage(EMMessage message) {
        if (message.getBody() instanceof EMCmdMessageBody) {
            return;
        }
        String id = message.conversationId();
        EMConversation.EMConversationType type = message.getChatType() == EMMessage.ChatType.Chat
                ? EMConversation.EMConversationType.Chat : EMConversation.EMConversationType.GroupChat;
        EMConversation conversation;
        synchronized (conversations) {
            conversation = conversations.get(id);
            if (conversation == null) {
                conversation = new EMConversation(id, type);
                conversations.put(id, conversation);
            }
        }
        conversation.insertMessage(message);
    }

    public EMConversation getConversation(String id) {
        synchronized (conversations) {
            return conversations.get(id);
        }
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type) {
        return getConversation(id);
    }

    public List<EMConversation> getAllConversations() {
        synchronized (conversations) {
            return new ArrayList<>(conversations.values());
        }
    }

    /** Attachments are only ever local here: the message is done when its file is there. */
    public void downloadAttachment(EMMessage message) {
        String path = null;
        if (message.getBody() instanceof EMVoiceMessageBody) {
            path = ((EMVoiceMessageBody) message.getBody()).getLocalUrl();
        } else if (message.getBody() instanceof EMImageMessageBody) {
            path = ((EMImageMessageBody) message.getBody()).getLocalUrl();
        }
        boolean found = path != null && new File(path).isFile();
        message.setStatus(found ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL);
    }

    public void ackMessageRead(String to, String messageId) {
        // Only marks the local message as acked; the SDK sends the read receipt to the sender.
        EMConversation conversation = getConversation(to);
        EMMessage message = conversation != null ? conversation.getMessage(messageId, true) : null;
        if (message != null) {
            message.setAcked(true);
        }
    }

    public void setVoiceMessageListened(EMMessage message) {
        message.setListened(true);
    }
}

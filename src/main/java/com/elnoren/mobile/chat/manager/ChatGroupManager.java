package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.chat.bean.ChatGroupInfo;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat group lookups and the group settings kept in the group description (a JSON object with
 * the flags silent, showQRCode and needVerify), plus local message storage.
 */
public class ChatGroupManager {

    private static ChatGroupManager instance;

    private ChatGroupManager() {
    }

    /**
     * context is not used.
     */
    public static synchronized ChatGroupManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChatGroupManager();
        }
        return instance;
    }

    public void refreshGroups() {
        refresh();
    }

    /** Brings this device's copies of the joined groups up to date from the chat server, in the background. */
    public void refresh() {
        // Starts a new thread on each call. Failures are only logged, and overlapping calls are
        // not merged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    EMClient.getInstance().groupManager().getJoinedGroupsFromServer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /** The group from the local store, or null when the user is not in it. */
    public static EMGroup getGroup(String groupId) {
        // Reads only the local copy, which can differ from the server until refresh or updateGroup
        // has run.
        return EMClient.getInstance().groupManager().getGroup(groupId);
    }

    /** The group as the chat server has it now. */
    public static EMGroup fetchGroup(String groupId) throws HyphenateException {
        return EMClient.getInstance().groupManager().getGroupFromServer(groupId);
    }

    /** Keeps a fetched group as this device's copy. */
    public static void updateGroup(EMGroup group) {
        EMClient.getInstance().groupManager().saveGroup(group);
    }

    public static ChatGroupInfo getGroupInfo(String groupId) {
        EMGroup group = getGroup(groupId);
        // Null for a group that is not on this device, rather than an empty snapshot.
        return group == null ? null : new ChatGroupInfo(group);
    }

    public static boolean isUnnamed(EMGroup group) {
        return TextUtils.isEmpty(group.getGroupName());
    }

    public static boolean isSilent(EMGroup group) {
        return getFlag(group, "silent");
    }

    public static boolean isShowQRCode(EMGroup group) {
        return getFlag(group, "showQRCode");
    }

    public static boolean isNeedVerify(EMGroup group) {
        return getFlag(group, "needVerify");
    }

    /**
     * A flag is on only when its value reads as the number 1. For example, {"silent":1} is on,
     * while {"silent":true}, a missing key, an empty description or text that is not JSON all read
     * as off.
     */
    private static boolean getFlag(EMGroup group, String key) {
        String desc = group.getDescription();
        if (TextUtils.isEmpty(desc)) {
            return false;
        }
        try {
            return new JSONObject(desc).optInt(key) == 1;
        } catch (JSONException e) {
            return false;
        }
    }

    /** Deletes every message of the conversation on this device. */
    public static void clearConversation(Context context, String conversationId) {
        // A conversation that does not exist is skipped. context is not used.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
        if (conversation != null) {
            conversation.clearAllMessages();
        }
    }

    /** Stores the message in its conversation without sending it. */
    public static void saveMessage(EMMessage message) {
        EMClient.getInstance().chatManager().saveMessage(message);
    }

    /** Puts a message made on this device (a tip, a card) into its conversation without sending it. */
    public static void insertMessage(EMMessage message) {
        // Same as saveMessage: in both cases nothing is sent.
        saveMessage(message);
    }
}

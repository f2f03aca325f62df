package com.elnoren.mobile.chat;

import android.content.Context;

import com.hyphenate.chat.EMClient;

import java.util.List;

/**
 * Hands the user's chat settings to the chat SDK.
 */
public class ChatHelper {

    /** The SDK sends no push notification for the messages of these groups. */
    public static void onMutedGroupsChanged(Context context, List<String> groupIds) {
        // The list goes to the SDK as it is handed in; the same holds for users below.
        EMClient.getInstance().pushManager().setNoPushGroups(groupIds);
    }

    /** The SDK sends no push notification for the messages of these people. */
    public static void onMutedUsersChanged(Context context, List<String> uids) {
        EMClient.getInstance().pushManager().setNoPushUsers(uids);
    }
}

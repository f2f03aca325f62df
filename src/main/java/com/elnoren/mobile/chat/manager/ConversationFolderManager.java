package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Conversation folders: the ids of the conversations the user put in each folder, kept in the
 * preferences under the folder's number.
 */
public class ConversationFolderManager {
    private static ConversationFolderManager instance;
    private final SharedPreferences prefs;

    private ConversationFolderManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("conversation_folders", Context.MODE_PRIVATE);
    }

    public static synchronized ConversationFolderManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConversationFolderManager(context);
        }
        return instance;
    }

    /** The ids of the conversations in the folder; a copy. */
    public Set<String> getConversationIds(int folderId) {
        return new HashSet<>(prefs.getStringSet(String.valueOf(folderId), new HashSet<String>()));
    }

    public boolean isInFolder(String conversationId, int folderId) {
        return getConversationIds(folderId).contains(conversationId);
    }

    public void addToFolder(String conversationId, int folderId) {
        Set<String> ids = getConversationIds(folderId);
        ids.add(conversationId);
        prefs.edit().putStringSet(String.valueOf(folderId), ids).apply();
    }
}

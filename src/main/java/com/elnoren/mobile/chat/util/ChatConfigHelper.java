package com.elnoren.mobile.chat.util;

import android.text.TextUtils;

import com.elnoren.mobile.chat.bean.ChatGroupConfig;
import com.elnoren.mobile.chat.manager.ChatGroupManager;
import com.hyphenate.chat.EMGroup;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a group's config from the settings kept in its description (the JSON object of
 * ChatGroupManager's flags): "locked" and "closed", 1 when set.
 */
public class ChatConfigHelper {
    private static ChatConfigHelper instance;

    public static synchronized ChatConfigHelper getInstance() {
        if (instance == null) {
            instance = new ChatConfigHelper();
        }
        return instance;
    }

    /** The config of a group the user is in, or null when the group or its settings are unknown. */
    public ChatGroupConfig getGroupConfig(String groupId) {
        EMGroup group = ChatGroupManager.getGroup(groupId);
        // A group with no description has no settings, and the result is null rather than a
        // default config.
        if (group == null || TextUtils.isEmpty(group.getDescription())) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(group.getDescription());
            // A missing key reads as 0, so only an explicit 1 sets a flag. A description that is
            // not a JSON object gives null.
            return new ChatGroupConfig(json.optInt("locked") == 1, json.optInt("closed") == 1);
        } catch (JSONException e) {
            return null;
        }
    }
}

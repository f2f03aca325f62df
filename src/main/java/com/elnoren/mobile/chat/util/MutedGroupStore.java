/*
 * Keeps two comma-joined id lists, muted groups and muted users, as strings in the private
 * "chat_muted" preferences file. Every call reads the list afresh from the preferences, and every
 * change writes the whole list back, so no copy is held in memory between calls.
 */
package com.elnoren.mobile.chat.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elnoren.core.AppContextHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The groups and people whose messages the user muted ("do not disturb"), kept in the preferences.
 */
public class MutedGroupStore {
    private static final String GROUPS = "groups";
    private static final String USERS = "users";

    /**
     * Opened through the application context on each call.
     */
    private static SharedPreferences prefs() {
        return AppContextHolder.getContext().getSharedPreferences("chat_muted", Context.MODE_PRIVATE);
    }

    /**
     * An empty or absent value gives an empty list, because splitting "" would give one empty id
     * instead; "g1,g2" gives [g1, g2].
     */
    private static List<String> getList(String key) {
        String value = prefs().getString(key, "");
        return TextUtils.isEmpty(value) ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(value.split(",")));
    }

    private static void saveList(String key, List<String> ids) {
        // apply writes to disk in the background, but the new value is readable at once.
        prefs().edit().putString(key, TextUtils.join(",", ids)).apply();
    }

    public static List<String> getMutedGroups() {
        return getList(GROUPS);
    }

    public static void saveMutedGroups(List<String> groupIds) {
        saveList(GROUPS, groupIds);
    }

    public static void addMutedGroup(String groupId) {
        List<String> ids = getMutedGroups();
        if (!ids.contains(groupId)) {
            ids.add(groupId);
            saveMutedGroups(ids);
        }
    }

    public static void removeMutedGroup(String groupId) {
        List<String> ids = getMutedGroups();
        // remove returns false when the id is absent, so nothing is written then.
        if (ids.remove(groupId)) {
            saveMutedGroups(ids);
        }
    }

    public static List<String> getMutedUsers() {
        return getList(USERS);
    }

    public static void saveMutedUsers(List<String> uids) {
        saveList(USERS, uids);
    }
}

package com.gartetor.util;

import android.content.Context;

import com.elnoren.mobile.common.PrefsUtil;

/**
 * Keeps the uid of the last signed-in user.
 */
public class UserIdStore {

    private static final String KEY_USER_ID = "last_user_id";

    public static void save(Context context, String uid) {
        // Overwrites any earlier uid stored under the same key.
        PrefsUtil.putString(context, KEY_USER_ID, uid);
    }
}

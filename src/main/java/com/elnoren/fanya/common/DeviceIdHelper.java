package com.elnoren.fanya.common;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.fanya.common.model.User;
import com.elnoren.mobile.common.PrefsUtil;
import com.gartetor.common.JsonParser;

import java.util.UUID;

/**
 * The device id sent with course requests (made once and kept), and the course account's user,
 * kept in the preferences beside it.
 */
public class DeviceIdHelper {

    private static final String KEY_DEVICE_ID = "course_device_id";
    private static final String KEY_USER = "course_user";

    public static String getDeviceId(Context context) {
        String deviceId = PrefsUtil.getString(context, KEY_DEVICE_ID, null);
        // The id is made on first use and stored, so later calls return the same id until the
        // preferences are cleared.
        if (TextUtils.isEmpty(deviceId)) {
            // A random UUID without its hyphens: 32 hex characters.
            deviceId = UUID.randomUUID().toString().replace("-", "");
            PrefsUtil.putString(context, KEY_DEVICE_ID, deviceId);
        }
        return deviceId;
    }

    /**
     * Calling this also creates and stores the id when none is kept yet.
     */
    public static boolean isAvailable(Context context) {
        return !TextUtils.isEmpty(getDeviceId(context));
    }

    /** Keeps the course user; null forgets it. */
    public static void setUser(Context context, User user) {
        if (user == null) {
            PrefsUtil.remove(context, KEY_USER);
        } else {
            PrefsUtil.putString(context, KEY_USER, JsonParser.getGson().toJson(user));
        }
    }

    /** The course user's id, empty when none is kept. */
    public static String getUserId(Context context) {
        User user = getUser(context);
        return user == null || user.userId == null ? "" : user.userId;
    }

    public static String getPuid(Context context) {
        User user = getUser(context);
        return user == null || user.puid == null ? "" : user.puid;
    }

    private static User getUser(Context context) {
        String json = PrefsUtil.getString(context, KEY_USER, null);
        // This is null when setUser never stored a user or was given null. The text is Gson JSON
        // written by setUser.
        return json == null ? null : JsonParser.getGson().fromJson(json, User.class);
    }
}

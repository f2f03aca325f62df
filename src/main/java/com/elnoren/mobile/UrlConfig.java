package com.elnoren.mobile;

import android.content.Context;
import android.net.Uri;

/**
 * Server addresses of the chat screens, built on ApiUrls' host setting.
 */
public class UrlConfig {

    /**
     * Reminds the chosen members (posted as "tuids") of a message they have not read; key is
     * "groupId_msgId", remindType 1 e-mail, 2 SMS, 3 call, 4 in-app.
     */
    public static String getUnreadRemindUrl(Context context, int type, String key, String groupName, String remindType) {
        // Only groupName is encoded here, because it is free text. The other values go to buildUrl
        // as they stand.
        return ApiUrls.buildUrl("unreadRemind", "puid", ApiUrls.getPuid(context), "type", type, "key", key,
                "groupName", Uri.encode(groupName), "remindType", remindType);
    }
}

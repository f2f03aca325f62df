package com.elnoren.mobile.notify;

import android.app.NotificationManager;
import android.content.Context;

import com.elnoren.core.AppContextHolder;

/**
 * The system notifications of received notices: one a notice, tagged with the notice id.
 */
public class NoticeNotificationHelper {

    /**
     * Every notice uses this one id. The tag, the notice id, is what tells their notifications
     * apart.
     */
    private static final int NOTIFICATION_ID = 0x4E01;

    private static NoticeNotificationHelper instance;

    /**
     * Lazily created once. synchronized so concurrent first calls still get a single instance.
     */
    public static synchronized NoticeNotificationHelper getInstance() {
        if (instance == null) {
            instance = new NoticeNotificationHelper();
        }
        return instance;
    }

    /**
     * Removes the notification of the notice, e.g. once it was opened.
     */
    public void cancel(String noticeId) {
        NotificationManager manager = (NotificationManager) AppContextHolder.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes only a notification posted with this same tag and id. Other notices keep theirs.
        manager.cancel(noticeId, NOTIFICATION_ID);
    }
}

package com.elnoren.mobile.notify.model;

import com.elnoren.mobile.notify.NoticeInfo;

/**
 * Posted on EventBus when a notice changes elsewhere: type 1 deleted, 2 read, 3 state updated.
 */
public class NoticeOperEvent {
    private NoticeInfo notice;
    private int type;

    public NoticeOperEvent(NoticeInfo notice, int type) {
        this.notice = notice;
        this.type = type;
    }

    public NoticeInfo getNotice() {
        return notice;
    }

    public int getType() {
        return type;
    }
}

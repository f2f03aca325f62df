package com.elnoren.mobile.notify.bean;

import com.elnoren.mobile.notify.NoticeInfo;

import java.util.List;

/**
 * The "data" of a notice list answer: the topped notices, one page of the others and, in the
 * received list, the user's latest sent notice.
 */
public class TNoticeData {
    private List<NoticeInfo> topNotices;
    private Notices notices;
    /**
     * Only filled for the received list. Code reading other lists should expect null here.
     */
    private NoticeInfo mySendNotice;

    public List<NoticeInfo> getTopNotices() {
        return topNotices;
    }

    public Notices getNotices() {
        return notices;
    }

    public NoticeInfo getMySendNotice() {
        return mySendNotice;
    }
}

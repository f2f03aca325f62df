package com.elnoren.mobile.notify.bean;

import com.elnoren.mobile.notify.NoticeInfo;

import java.util.List;

/**
 * One page of a notice list; lastGetId is the id the next page starts after (0: no more pages).
 */
public class Notices {
    private List<NoticeInfo> list;
    /**
     * Decide whether another page exists by comparing this with 0, not by whether list is empty.
     */
    private int lastGetId;

    public List<NoticeInfo> getList() {
        return list;
    }

    public int getLastGetId() {
        return lastGetId;
    }
}

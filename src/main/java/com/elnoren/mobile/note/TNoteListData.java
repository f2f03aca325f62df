package com.elnoren.mobile.note;

import java.util.List;

/**
 * One page of a note or notebook list from the server: the items, the number of pages, the total
 * number of items and the server's last update time (the mark for the next incremental pull).
 */
public class TNoteListData<T> {

    private List<T> list;
    private int pageCount;
    /**
     * The total over all pages, not the size of this page's list.
     */
    private int realCount;
    private long lastUpdateTime;

    public List<T> getList() {
        return list;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getRealCount() {
        return realCount;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }
}

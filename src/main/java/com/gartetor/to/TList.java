package com.gartetor.to;

import java.util.List;

/**
 * One page of a list answer: the items plus the total count on the server.
 */
public class TList<T> {
    private List<T> list;
    /**
     * Total on the server, not the size of list; it exceeds list.size() when the list is one page.
     */
    private int allCount;
    /** 1 when the current user manages the contacts the list comes from. */
    private int isadmin;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public int getIsadmin() {
        return isadmin;
    }
}

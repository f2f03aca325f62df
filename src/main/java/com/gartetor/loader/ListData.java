package com.gartetor.loader;

import java.util.List;

/**
 * One page of a list read by DataParser.parseList: the items, the total count, and the page
 * number and page count.
 */
public class ListData<T> {
    /**
     * Filled from the page object's keys of the same names. For a bare array, only list is set and
     * the three counts stay 0.
     */
    private List<T> list;
    private int allCount;
    private int page;
    private int pageCount;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public int getAllCount() {
        return allCount;
    }

    public int getPage() {
        return page;
    }

    public int getPageCount() {
        return pageCount;
    }
}

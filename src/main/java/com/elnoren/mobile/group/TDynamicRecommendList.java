package com.elnoren.mobile.group;

import java.util.List;

/**
 * One page of recommendations: the items, the items tagged for the top of the feed (listTag)
 * and the number of pages.
 */
public class TDynamicRecommendList<T> {
    private int pageCount;
    private List<T> list;
    /**
     * Always DynamicDataInfo whatever T is, so tagged items are handled apart from list.
     */
    private List<DynamicDataInfo> listTag;

    public int getPageCount() {
        return pageCount;
    }

    public List<T> getList() {
        return list;
    }

    public List<DynamicDataInfo> getListTag() {
        return listTag;
    }
}

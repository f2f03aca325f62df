package com.elnoren.mobile.note.bean;

import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.TDynamicRecommendData;
import com.gartetor.to.TData;
import com.gartetor.to.TList;

/**
 * A server answer whose "data" is one page of the dynamic feed. The page carries the cursor of
 * the next request (index_updateTime, -1 when there is no more, and index_Id) and, for paged
 * types, page and pageCount. tDynamicRecommendData is a recommend page sent or cached with it.
 */
public class TDataDynamicList<T> extends TData<TDataDynamicList.DynamicPage<T>> {
    /**
     * Held on the answer itself, beside its "data" page, so a recommend page can go with any feed
     * page.
     */
    private TDynamicRecommendData<DynamicRecommend> tDynamicRecommendData;

    public TDynamicRecommendData<DynamicRecommend> gettDynamicRecommendData() {
        return tDynamicRecommendData;
    }

    public void settDynamicRecommendData(TDynamicRecommendData<DynamicRecommend> data) {
        this.tDynamicRecommendData = data;
    }

    /** One page of feed items and the cursor after it. */
    public static class DynamicPage<T> extends TList<T> {
        /**
         * Sent back with index_Id to continue after the last item. -1 means there is nothing after
         * this page.
         */
        private long index_updateTime;
        private String index_Id;
        /**
         * Used only by paged types. For example, page 3 of pageCount 3 is the last page.
         */
        private int page;
        private int pageCount;

        public long getIndex_updateTime() {
            return index_updateTime;
        }

        public String getIndex_Id() {
            return index_Id;
        }

        public int getPage() {
            return page;
        }

        public int getPageCount() {
            return pageCount;
        }
    }
}

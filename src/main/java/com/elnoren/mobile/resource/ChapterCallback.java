package com.elnoren.mobile.resource;

import com.elnoren.mobile.downloadspecial.bean.ChildrenBean;

import java.util.List;

/**
 * Receives the chapters picked from a special (subject): the chapters, the subject's id and the
 * subject's app info JSON.
 */
public interface ChapterCallback {
    /**
     * Called on the callback that ChapterSelectionHolder holds; only the latest one set gets it.
     */
    void onChaptersSelected(List<ChildrenBean> chapterList, String ztid, String appInfo);
}

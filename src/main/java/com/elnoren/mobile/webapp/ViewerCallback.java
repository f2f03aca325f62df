package com.elnoren.mobile.webapp;

import com.elnoren.document.Book;

/**
 * What a JS protocol may change on the web page screen that runs it.
 */
public interface ViewerCallback {

    void setTitle(String title);

    void setTitleTextVisible(boolean show);

    /**
     * @param state 0: arrow down, 1: arrow up
     */
    void setTitleArrowState(int state);

    void setClientTool(int useClientTool);

    void setBackBlocked(boolean value);

    /**
     * @param value true to drop the pages shown so far once the page being loaded is in the history
     */
    void setClearHistoryPending(boolean value);

    void setFullScreenEnable(int enable);

    boolean isFullScreenEnabled();

    boolean isScrollHidden();

    void setAudioActive(boolean value);

    void setAudioPlaying(boolean audioPlaying);

    /**
     * Downloads the book to the cache; AppPaths.ACTION_DOWNLOAD_FINISHED is sent when done.
     */
    void download(Book book);
}

package com.elnoren.widget.readerex;

import com.elnoren.reader.bookreader.BookReaderInfo;

/**
 * Posted on the event bus when the book reader turns to a page: the book and its page.
 */
public class JobBookEvent {
    public final String ssid;
    public final int pageNo;
    public final int pageCount;

    public JobBookEvent(BookReaderInfo info) {
        ssid = info.ssid;
        // 0 while the reader has no current page.
        pageNo = info.curPageInfo == null ? 0 : info.curPageInfo.pageNo;
        pageCount = info.pageCount;
    }
}

package com.elnoren.reader.document;

import com.elnoren.reader.bookreader.BookPage;

/**
 * Stand-in (old book engine, a renderer that can't be had here): a position in a book, its page
 * type and number, the first-word record it was located by, and the page loaded for it.
 */
public class PageInfo {
    public int pageType;
    public int pageNo;
    public BookPagesInfo bookPagesInfo;
    public BookPage mBookPageInfo;

    public PageInfo(int pageType, int pageNo) {
        this.pageType = pageType;
        this.pageNo = pageNo;
    }
}

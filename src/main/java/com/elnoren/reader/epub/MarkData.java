package com.elnoren.reader.epub;

import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;

import java.util.List;

/**
 * The marks of a book as loaded by {@link PageMarkRepository}: bookmarks or text marks.
 */
public class MarkData {

    /**
     * Both lists are null until set, so a holder may carry only one kind of mark.
     */
    private List<BookMarks> bookmarks;
    private List<PageMark> pageMarks;

    public List<BookMarks> getBookMarks() {
        return bookmarks;
    }

    public void setBookmarks(List<BookMarks> bookmarks) {
        this.bookmarks = bookmarks;
    }

    public List<PageMark> getPageMarks() {
        return pageMarks;
    }

    public void setPageMarks(List<PageMark> pageMarks) {
        this.pageMarks = pageMarks;
    }
}

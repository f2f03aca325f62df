package com.elnoren.reader.document;

/**
 * Stand-in (old book engine): an entry of a book's table of contents and the page it starts on.
 */
public class bookCatelog {
    public String title;
    public int pageNo;
    public int level;

    public bookCatelog(String title, int pageNo, int level) {
        this.title = title;
        this.pageNo = pageNo;
        this.level = level;
    }
}

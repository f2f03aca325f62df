package com.elnoren.reader.epub.nativeapi;

/**
 * One table-of-contents entry from the native engine: its index in the list, nesting level, title
 * and where it starts.
 */
public class Catalog {
    public int index;
    public int level;
    public String title;
    /**
     * startPage and endPage come from pagination; the bookmark alone holds the layout-free start.
     */
    public Bookmark bookmark;
    /** The global pages it spans, once the book is paginated. */
    public int startPage;
    public int endPage;
}

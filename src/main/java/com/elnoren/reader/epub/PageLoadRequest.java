package com.elnoren.reader.epub;

/**
 * A page load under way: the file and the page in it.
 */
public class PageLoadRequest {
    /**
     * Both indexes are stored as given; nothing here checks them against a file or page count.
     */
    private final int fileIndex;
    private final int pageIndex;

    public PageLoadRequest(int fileIndex, int pageIndex) {
        this.fileIndex = fileIndex;
        this.pageIndex = pageIndex;
    }

    public int getFileIndex() {
        return fileIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }
}

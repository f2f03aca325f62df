package com.elnoren.reader.epub;

import java.util.ArrayList;
import java.util.List;

/**
 * One content file of a book (a chapter), with its pages once counted.
 */
public class EpubFile {
    private int fileId;
    private String path;
    private int pageCount;
    private List<EpubPage> pages = new ArrayList<>();

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    /** The file's place in the book; the same number as its id. */
    public int getIndex() {
        return fileId;
    }

    public void setIndex(int index) {
        this.fileId = index;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Set separately from pages: a placeholder file has one page in its list while its count is 0.
     */
    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public List<EpubPage> getPages() {
        return pages;
    }

    public void setPages(List<EpubPage> pages) {
        this.pages = pages;
    }
}

package com.elnoren.reader.epub;

import android.graphics.Bitmap;

import com.elnoren.reader.epub.nativeapi.PageInfo;

/**
 * A page of the pager: a laid-out page of a file (PAGE) or the placeholder of a file whose pages
 * are not counted yet (FILE), with its drawn bitmap and the engine's page info.
 */
public class EpubPage {

    public enum PageType { FILE, PAGE }

    private EpubFile file;
    /**
     * A new page is a laid-out PAGE unless marked as a FILE placeholder.
     */
    private PageType type = PageType.PAGE;
    private int pageNumber;
    private Bitmap bitmap;
    private PageInfo pageInfo;
    private boolean marked;

    public EpubFile getFile() {
        return file;
    }

    public void setFile(EpubFile file) {
        this.file = file;
    }

    public PageType getType() {
        return type;
    }

    public void setType(PageType type) {
        this.type = type;
    }

    /**
     * Same field as setType.
     */
    public void setPageType(PageType type) {
        this.type = type;
    }

    /** 1-based number of the page in its file. */
    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    /**
     * Same field as getPageNumber, so it uses the same 1-based numbering.
     */
    public int getPageIndex() {
        return pageNumber;
    }

    public void setPageIndex(int pageIndex) {
        this.pageNumber = pageIndex;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The page's bitmap while it has one, else null. */
    public Bitmap getBitmapHolder() {
        return bitmap;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    /**
     * Same object as getPageInfo.
     */
    public PageInfo getNativePage() {
        return pageInfo;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }
}

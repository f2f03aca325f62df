package com.elnoren.reader.epub;

import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.reader.epub.nativeapi.EpubInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * An open book's contents: its files with their pages, and its catalog.
 */
public class DocumentInfo {
    private EpubInfo epubInfo;
    private int fileCount;
    private List<EpubFile> files = new ArrayList<>();
    private List<Catalog> catalogs = new ArrayList<>();

    public EpubInfo getEpubInfo() {
        return epubInfo;
    }

    public void setEpubInfo(EpubInfo epubInfo) {
        this.epubInfo = epubInfo;
    }

    public int getFileCount() {
        return fileCount;
    }

    /**
     * Kept apart from files, so it need not equal files.size().
     */
    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public List<EpubFile> getFiles() {
        return files;
    }

    public void setFiles(List<EpubFile> files) {
        this.files = files;
    }

    public List<Catalog> getCatalogs() {
        return catalogs;
    }

    public void setCatalogs(List<Catalog> catalogs) {
        this.catalogs = catalogs;
    }

    /** The file's counted pages; the other files keep theirs. */
    public void setPageCount(int fileIndex, int pageCount) {
        // An index outside the file list is ignored without error.
        if (fileIndex >= 0 && fileIndex < files.size()) {
            files.get(fileIndex).setPageCount(pageCount);
        }
    }

    /** After a layout change every file is counted again: each is one FILE placeholder. */
    public void resetPageCounts() {
        // Each file gets a fresh list with one FILE placeholder and a count of 0. Anyone holding
        // an old pages list keeps the stale pages.
        for (EpubFile file : files) {
            file.setPageCount(0);
            List<EpubPage> pages = new ArrayList<>();
            EpubPage page = new EpubPage();
            page.setFile(file);
            page.setType(EpubPage.PageType.FILE);
            pages.add(page);
            file.setPages(pages);
        }
    }

    /** This contents' entry with the same index as the given one, null if there is none. */
    public Catalog findCatalog(Catalog catalog) {
        if (catalog != null) {
            for (Catalog c : catalogs) {
                if (c.index == catalog.index) {
                    return c;
                }
            }
        }
        return null;
    }
}

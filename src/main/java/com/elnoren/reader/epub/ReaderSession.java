/*
 * Holds the state of one open EPUB book: the book, preferences, current and pending settings, the
 * parsed contents, lifecycle flags and an in-memory list of bookmarks with no two at the same
 * location. The page methods turn a bookmark or an EpubPage into a page number across the whole
 * book by adding up the page counts of the preceding files. The catalog lookups then find the
 * catalog entry whose page range covers that number. These methods return 0 or null unless the
 * session is marked paginated, and they also need the contents to be set first.
 */
package com.elnoren.reader.epub;

import android.util.Log;

import com.elnoren.reader.CBook;
import com.elnoren.reader.db.Preference;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.Catalog;

import java.util.ArrayList;
import java.util.List;

public class ReaderSession {
    private static final String TAG = "EPUB_READER";
    private CBook book;
    private Preference preference;
    private ReaderSettings settings;
    private DocumentInfo contents;
    /**
     * Starts as the default event, not null, so getStyle has a value before any setStyle call.
     */
    private DocumentEvent style = DocumentEvent.getDefault();
    private boolean open;
    private boolean paginated;
    private boolean ready;
    private boolean locked;
    /**
     * Set apart from settings; hasSettings reports only whether this one is present.
     */
    private ReaderSettings pendingSettings;
    private Bookmark lastBookmark;
    private boolean dirty;
    /**
     * In-memory bookmarks; addBookmark keeps them unique by location().
     */
    private List<Bookmark> bookmarks = new ArrayList<>();

    /**
     * Linear scan: if any stored bookmark matches by location(), the stored one is kept and the
     * new one is dropped.
     */
    public void addBookmark(Bookmark bookmark) {
        boolean exist = false;
        for (Bookmark item : bookmarks) {
            if (item.location(bookmark)) {
                exist = true;
                break;
            }
        }
        if (!exist) {
            bookmarks.add(bookmark);
        }
    }

    /**
     * Returns the stored instance, not the argument, so callers get its fields, such as
     * pageNumber; returns null when no location matches.
     */
    public Bookmark findBookmark(Bookmark bookmark) {
        Bookmark matched = null;
        for (Bookmark item : bookmarks) {
            if (item.location(bookmark)) {
                matched = item;
                break;
            }
        }
        return matched;
    }

    public void clearBookmarks() {
        bookmarks.clear();
    }

    public boolean hasSettings() {
        return pendingSettings != null;
    }

    /**
     * Sum of all files' page counts; 0 when not paginated.
     */
    public int countPages() {
        int pageCount = 0;
        if (isPaginated()) {
            final List<EpubFile> files = getContents().getFiles();
            for (EpubFile file : files) {
                pageCount += file.getPages().size();
            }
        }
        return pageCount;
    }

    /**
     * Example: files of 10 and 8 pages, fileId 2 and pageNumber 3 give 10 + 8 + 3 = 21. A null
     * bookmark, a pageNumber of 0 or less, or an unpaginated session gives 0, which callers treat
     * as "no page".
     */
    public int getPageIndex(Bookmark bookmark) {
        int idx = 0;
        if (isPaginated() &&
                bookmark != null &&
                bookmark.pageNumber > 0) {
            final List<EpubFile> files = getContents().getFiles();
            // fileId must not exceed the number of files, or files.get fails.
            for (int i = 0; i < bookmark.fileId; i++) {
                EpubFile file = files.get(i);
                idx += file.getPages().size();
            }
            idx += bookmark.pageNumber;
        }
        return idx;
    }

    /**
     * Finds the first catalog whose start..end range contains the bookmark's page number, then
     * moves forward to the last catalog that still starts at or before that page. Example: with
     * ranges [1-10], [5-8], [12-20] and page 6, the search stops at [1-10], moves on to [5-8],
     * stops at [12-20] and returns [5-8]. It returns null when no range contains the page.
     */
    public Catalog getCatalogFor(Bookmark bookmark) {
        Catalog catalog = null;
        if (bookmark != null && isPaginated()) {
            int pageNo = getPageIndex(bookmark);
            if (pageNo > 0) {
                final List<Catalog> catalogs = getContents().getCatalogs();
                int idx = 0;
                boolean found = false;
                for (; idx < catalogs.size(); idx++) {
                    Catalog cat = catalogs.get(idx);
                    int start = cat.startPage;
                    int end = cat.endPage;
                    if (pageNo >= start && pageNo <= end) {
                        found = true;
                        break;
                    } else if (end > pageNo) {
                        break;
                    }
                }
                if (found) {
                    // take the last following catalog that still starts at or before the page
                    catalog = catalogs.get(idx);
                    for (idx = idx + 1; idx < catalogs.size(); idx++) {
                        Catalog cat = catalogs.get(idx);
                        if (cat.startPage > pageNo) {
                            // Stepping back returns the previous catalog, which is also the one
                            // the last loop pass already chose.
                            idx--;
                            catalog = catalogs.get(idx);
                            break;
                        }
                        catalog = cat;
                    }
                }
            }
        }
        return catalog;
    }

    /**
     * Same summing as getPageIndex, but it uses the page's file index and in-file page index; it
     * returns 0 for a null page, a page of another PageType, or an unpaginated session, and logs
     * the time taken in milliseconds.
     */
    public int getPageNumber(EpubPage page) {
        long st = System.currentTimeMillis();
        int pageNo = 0;
        if (page != null &&
                page.getType() == EpubPage.PageType.PAGE &&
                isPaginated()) {
            final List<EpubFile> files = getContents().getFiles();
            for (int i = 0; i < page.getFile().getIndex(); i++) {
                EpubFile file = files.get(i);
                pageNo += file.getPages().size();
            }
            pageNo += page.getPageIndex();
        }
        Log.i(TAG, "get page number time : " + (System.currentTimeMillis() - st));
        return pageNo;
    }

    /**
     * Runs the same catalog search as getCatalogFor on the page's book-wide number; a page number
     * of 0 gives null without searching.
     */
    public Catalog getCatalogForPage(EpubPage page) {
        long st = System.currentTimeMillis();
        Catalog catalog = null;
        if (page != null &&
                page.getType() == EpubPage.PageType.PAGE &&
                isPaginated()) {
            int pageNo = getPageNumber(page);
            if (pageNo > 0) {
                final List<Catalog> catalogs = getContents().getCatalogs();
                int idx = 0;
                boolean found = false;
                for (; idx < catalogs.size(); idx++) {
                    Catalog cat = catalogs.get(idx);
                    int start = cat.startPage;
                    int end = cat.endPage;
                    if (pageNo >= start && pageNo <= end) {
                        found = true;
                        break;
                    } else if (end > pageNo) {
                        break;
                    }
                }
                if (found) {
                    // take the last following catalog that still starts at or before the page
                    catalog = catalogs.get(idx);
                    for (idx = idx + 1; idx < catalogs.size(); idx++) {
                        Catalog cat = catalogs.get(idx);
                        if (cat.startPage > pageNo) {
                            idx--;
                            catalog = catalogs.get(idx);
                            break;
                        }
                        catalog = cat;
                    }
                }
            }
        }
        Log.i(TAG, "get catalog time : " + (System.currentTimeMillis() - st));
        return catalog;
    }

    /**
     * Stored only; nothing in this class reads it.
     */
    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public CBook getBook() {
        return book;
    }

    public void setBook(CBook book) {
        this.book = book;
    }

    public Preference getPreference() {
        return preference;
    }

    public void setPreference(Preference preference) {
        this.preference = preference;
    }

    public ReaderSettings getSettings() {
        return settings;
    }

    public void setSettings(ReaderSettings settings) {
        this.settings = settings;
    }

    public DocumentInfo getContents() {
        return contents;
    }

    public void setContents(DocumentInfo contents) {
        this.contents = contents;
    }

    public DocumentEvent getStyle() {
        return style;
    }

    public void setStyle(DocumentEvent style) {
        this.style = style;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isPaginated() {
        return paginated;
    }

    public void setPaginated(boolean paginated) {
        this.paginated = paginated;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public ReaderSettings getPendingSettings() {
        return pendingSettings;
    }

    public void setPendingSettings(ReaderSettings pendingSettings) {
        this.pendingSettings = pendingSettings;
    }

    public Bookmark getLastBookmark() {
        return lastBookmark;
    }

    public void setLastBookmark(Bookmark lastBookmark) {
        this.lastBookmark = lastBookmark;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}

package com.elnoren.reader.bookreader;

import android.app.Activity;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.elnoren.dao.BookDao;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.document.Book;
import com.elnoren.http.HttpClientProvider;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.util.BookDataManager;
import com.elnoren.util.EpubParser;

import java.io.File;
import java.util.Arrays;

/**
 * What the book reader knows of the open book: its id, format, pages, the current and previous
 * position, the screen size, the settings and bookmarks. The book is the file of the reader's
 * intent; its last position is kept in the book table.
 */
public class BookReaderInfo {

    /**
     * Shared by every BookReaderInfo and outlives any one reader screen.
     */
    public static EpubParser epubParser = new EpubParser();

    private final Activity activity;
    public ReadSettings readSettings;
    public BookmarkManager bookmarkManager = new BookmarkManager();
    public BookDataManager bookDataManager;
    public BookDao bookDao;
    public HttpClientProvider httpClientProvider;
    public String uniqueId;
    public String ssid;
    public String bookKey;
    public int screenWidth;
    public int screenHeight;
    public int startPage = 1;
    public int pageCount;
    public int parseStatus;
    public PageInfo curPageInfo;
    public PageInfo prevPageInfo;
    private File homeFolder;
    /**
     * Empty until initBook succeeds, so isEpub and isPdf are false before then.
     */
    private String ext = "";

    public BookReaderInfo(Activity activity) {
        this.activity = activity;
        readSettings = new ReadSettings(activity);
        updateScreenSize();
    }

    public void setHomeFolder(File homeFolder) {
        this.homeFolder = homeFolder;
    }

    public void updateScreenSize() {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public boolean isEpub() {
        return ".epub".equals(ext);
    }

    public boolean isPdf() {
        return ".pdf".equals(ext);
    }

    /**
     * Opens the file the intent names (a file Uri); false for another address or a file the page
     * engine can't read. A book read before starts at its saved page; a new one is added to the
     * book table at page 1.
     */
    public boolean initBook() {
        Uri uri = activity.getIntent().getData();
        // A Uri without a scheme is taken as a plain path; any scheme other than file is refused.
        if (uri == null || uri.getPath() == null || (uri.getScheme() != null && !"file".equals(uri.getScheme()))) {
            return false;
        }
        File file = new File(uri.getPath());
        // bookDataManager must be set before this call; opening the file with it is the check that
        // the engine can read it.
        if (!file.isFile() || !bookDataManager.open(file.getPath())) {
            return false;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // The file name without its last extension is the ssid and key, e.g. "12345.pdf" gives
        // ssid "12345" and ext ".pdf". A name like ".pdf" is kept whole and gets no ext.
        ssid = dot > 0 ? name.substring(0, dot) : name;
        ext = dot > 0 ? name.substring(dot).toLowerCase() : "";
        bookKey = ssid;
        pageCount = bookDataManager.getPageCount();
        int pageNo = startPage;
        Book book = bookDao.get(ssid, SqliteBookDao.BOOK_INFO_MAPPER);
        if (book == null) {
            book = new Book();
            book.ssid = ssid;
            // The extension's index in Book.exts, -1 when it is not listed.
            book.bookType = Arrays.asList(Book.exts).indexOf(ext);
            book.bookProtocol = file.getPath();
            book.startPage = startPage;
            book.pageNum = pageCount;
            bookDao.insert(book);
        } else if (book.startPage >= startPage) {
            pageNo = Math.min(book.startPage, pageCount);
        }
        curPageInfo = new PageInfo(6, pageNo);
        // Keeps the engine on the same page as curPageInfo.
        bookDataManager.setCurPageNo(pageNo);
        return true;
    }

    public PageInfo getLastPageInfo() {
        return curPageInfo;
    }

    public boolean hasBookmark(PageInfo pageInfo) {
        return bookmarkManager.existBookmark(ssid, pageInfo.pageType, pageInfo.pageNo);
    }

    public void removeBookmark(PageInfo pageInfo) {
        bookmarkManager.deleteBookmark(ssid, pageInfo.pageType, pageInfo.pageNo);
    }

    /** A bookmark of the page, labelled note (the reader gives the day's date). */
    public void addBookmark(String note, PageInfo pageInfo) {
        // Stays empty unless the page has been laid out with word data.
        String firstWord = "";
        if (pageInfo.mBookPageInfo != null && pageInfo.mBookPageInfo.pageData.pageWordsInfo != null) {
            firstWord = pageInfo.mBookPageInfo.pageData.pageWordsInfo.getFirstWordRecord();
        }
        // No note id is given, so the bookmark belongs to no note; a duplicate for the page is
        // ignored.
        bookmarkManager.addBookmark(ssid, note, pageInfo.pageType, pageInfo.pageNo, firstWord, null);
    }

    public void release() {
        // Allows release before bookDataManager is set or when a book failed to open.
        if (bookDataManager != null) {
            bookDataManager.close();
        }
    }
}

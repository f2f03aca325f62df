package com.elnoren.reader.bookreader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.elnoren.dao.BookDao;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.util.BookDataManager;

/**
 * Stand-in (old book engine, a renderer that can't be had here): renders pages through the data
 * manager and keeps them by number; the reader hears of a page it asked for once it is loaded.
 */
public class BookPageLoader {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SparseArray<BookPage> pages = new SparseArray<>();
    private BookDataManager dataManager;
    private BookReaderInfo readerInfo;
    private BookDao bookDao;
    private int viewWidth;
    private int viewHeight;
    private int pageWidth;
    private boolean suspended;

    public BookPageLoader(Context context) {
        this.context = context;
    }

    public void setBookDataManager(BookDataManager dataManager) {
        this.dataManager = dataManager;
    }

    public void setBookDao(BookDao bookDao) {
        this.bookDao = bookDao;
    }

    public void setBookReaderInfo(BookReaderInfo readerInfo) {
        this.readerInfo = readerInfo;
    }

    public BookReaderInfo getBookReaderInfo() {
        return readerInfo;
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public void setPageWidth(int width) {
        if (width != pageWidth) {
            pageWidth = width;
            pages.clear();
        }
    }

    /** Makes pageInfo the current page and tells the reader once it is loaded. */
    public void loadPage(final PageInfo pageInfo, boolean doJustForce) {
        if (pageInfo == null || dataManager == null) {
            return;
        }
        if (doJustForce) {
            pages.remove(pageInfo.pageNo);
        }
        dataManager.setCurPageNo(pageInfo.pageNo);
        handler.post(new Runnable() {
            @Override
            public void run() {
                BookPage page = getPage(pageInfo.pageNo);
                if (context instanceof ReaderListener) {
                    ((ReaderListener) context).loadingPageSuccess(page);
                }
            }
        });
    }

    public BookPage getPage(int pageNo) {
        BookPage page = pages.get(pageNo);
        if (page == null && dataManager != null && !suspended) {
            page = dataManager.renderPage(pageNo, pageWidth > 0 ? pageWidth : viewWidth);
            if (page != null) {
                pages.put(pageNo, page);
            }
        }
        return page;
    }

    public BookPage getCurPage() {
        return dataManager == null ? null : getPage(dataManager.getCurPageNo());
    }

    public int getCurPageNo() {
        return dataManager == null ? 0 : dataManager.getCurPageNo();
    }

    public int getPageCount() {
        return dataManager == null ? 0 : dataManager.getPageCount();
    }

    public void clearPages() {
        pages.clear();
    }

    public void refreshPages() {
        pages.clear();
        if (readerInfo != null && readerInfo.curPageInfo != null) {
            loadPage(readerInfo.curPageInfo, true);
        }
    }

    public boolean isLoadingActive() {
        return !suspended;
    }

    public void suspendLoading() {
        suspended = true;
    }

    public void resumeLoading() {
        suspended = false;
    }

    public void release() {
        pages.clear();
        if (dataManager != null) {
            dataManager.close();
        }
    }
}

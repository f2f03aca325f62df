/*
 * Builds the reader's catalogue dialog from the book's table of contents followed by its
 * bookmarks, each row labelled with its page. A chosen row's page goes to the hosting activity,
 * which must implement ReaderListener. initMuluData or downloadCat must fill the contents list
 * first, and every read and write of that list holds its lock. Only one dialog is kept in the
 * field, and a new one replaces the old.
 */
package com.elnoren.widget;

import android.app.Activity;
import android.app.AlertDialog;

import com.elnoren.reader.bookreader.BookReaderInfo;
import com.elnoren.reader.bookreader.BookmarkManager;
import com.elnoren.reader.bookreader.ReaderListener;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.document.bookCatelog;

import java.util.ArrayList;
import java.util.List;

/**
 * The book reader's catalogue: the book's table of contents and then its bookmarks, each with its
 * page; choosing one goes there.
 */
public class BookCatalogManager {
    private final Activity activity;
    private final BookReaderInfo info;
    private final List<bookCatelog> catalogs = new ArrayList<>();
    private ReadNoteManager readNoteManager;
    private AlertDialog dialog;

    public BookCatalogManager(Activity activity, BookReaderInfo info) {
        this.activity = activity;
        this.info = info;
    }

    public void setReadNoteManager(ReadNoteManager readNoteManager) {
        this.readNoteManager = readNoteManager;
    }

    /** Takes the table of contents the book holds. */
    public void initMuluData() {
        synchronized (catalogs) {
            // The whole list is replaced under the lock, so showCatalogView never copies a
            // half-filled list.
            catalogs.clear();
            catalogs.addAll(info.bookDataManager.getCatalogs());
        }
    }

    /** A local book's table of contents is read from its file. */
    public void downloadCat() {
        initMuluData();
    }

    public void showCatalogView() {
        final List<String> labels = new ArrayList<>();
        final List<Integer> pages = new ArrayList<>();
        synchronized (catalogs) {
            for (bookCatelog c : catalogs) {
                // Each level adds two spaces before the title: level 2 gives four spaces.
                labels.add(indent(c.level) + c.title + "  " + c.pageNo);
                pages.add(c.pageNo);
            }
        }
        // Bookmarks are read fresh each time and appended after the contents, so each index in
        // pages matches the same index in labels.
        for (BookmarkManager.Bookmark b : info.bookmarkManager.getBookmarks(info.ssid)) {
            labels.add("书签 " + b.content + "  " + b.pageNo);
            pages.add(b.pageNo);
        }
        // Nothing is shown when there are no rows; the hint goes through the activity cast to
        // ReaderListener.
        if (labels.isEmpty()) {
            ((ReaderListener) activity).showHintMessage("本书没有目录");
            return;
        }
        // Any open catalogue is closed first, so the field tracks a single dialog.
        dismissPopupWindow();
        // The tapped index picks the page from pages; every row, bookmark rows included, jumps
        // with page type 6.
        dialog = new AlertDialog.Builder(activity)
                .setTitle("目录")
                .setItems(labels.toArray(new String[0]), (d, which) ->
                        ((ReaderListener) activity).goToPage(new PageInfo(6, pages.get(which))))
                .show();
    }

    public void showEpubCatalogPopView() {
        showCatalogView();
    }

    public void dismissPopupWindow() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when a tap already closed the dialog, so a later call does nothing.
        dialog = null;
    }

    private static String indent(int level) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < level; i++) {
            s.append("  ");
        }
        return s.toString();
    }
}

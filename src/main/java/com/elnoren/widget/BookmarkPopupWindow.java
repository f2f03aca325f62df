/*
 * Shows the bookmark list in a full-width popup at the bottom of the anchor's window. The bookmark
 * manager, reader listener and adapter come through setters and must all be set before initViews
 * binds the list. A tap closes the popup and jumps to the bookmark's page; a long press deletes
 * the bookmark and reloads the adapter.
 */
package com.elnoren.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.reader.bookreader.BookmarkManager;
import com.elnoren.reader.bookreader.ReaderListener;
import com.elnoren.reader.document.PageInfo;

/**
 * The book reader's list of bookmarks: a tap goes to the page, a long press deletes the bookmark.
 */
public class BookmarkPopupWindow extends PopupWindow {
    private final Activity activity;
    private final View anchor;
    private final View content;
    private BookmarkManager bookmarkManager;
    private ReaderListener readerListener;
    private BookmarkAdapterEx adapter;
    private int readMode;

    public BookmarkPopupWindow(Activity activity, View anchor, View content) {
        super(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.activity = activity;
        this.anchor = anchor;
        this.content = content;
        setOutsideTouchable(true);
    }

    public void setBookmarkMgr(BookmarkManager bookmarkManager) {
        this.bookmarkManager = bookmarkManager;
    }

    public void setReaderListener(ReaderListener readerListener) {
        this.readerListener = readerListener;
    }

    public void setBookmarkAdapter(BookmarkAdapterEx adapter) {
        this.adapter = adapter;
    }

    public void changeBackground(int readMode) {
        // Read mode 1 gives the dark background 0xFF191919; any other value gives white.
        content.setBackgroundColor(readMode == 1 ? 0xFF191919 : 0xFFFFFFFF);
    }

    public void setReadMode(int readMode) {
        this.readMode = readMode;
    }

    public void initViews() {
        ListView list = content.findViewById(R.id.bookmark_list);
        TextView empty = content.findViewById(R.id.bookmark_empty);
        // The empty text shows in place of the list when the adapter has no rows.
        list.setEmptyView(empty);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            BookmarkManager.Bookmark b = adapter.getItem(position);
            // The popup closes before the jump; the bookmark's own page type is used, unlike the
            // catalogue's fixed type 6.
            dismiss();
            readerListener.goToPage(new PageInfo(b.pageType, b.pageNo));
        });
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            // id is the adapter's row id, the bookmark's own id; refresh re-reads the list so the
            // row disappears. Returning true consumes the press, so no tap follows.
            bookmarkManager.deleteBookmark(id);
            adapter.refresh();
            return true;
        });
    }

    public void show() {
        // With Gravity.BOTTOM and zero offsets the popup sits at the bottom of the anchor's
        // window.
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}

/*
 * Lists the bookmarks that BookmarkManager holds for one ssid, in rows of the given layout that
 * show the text and the page number. Text is grey in read mode 1 and dark otherwise. The list is a
 * snapshot taken at construction and replaced only by refresh, which callers must call after
 * bookmarks change.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.reader.bookreader.BookmarkManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a book's bookmarks: the text and the page.
 */
public class BookmarkAdapterEx extends BaseAdapter {
    private final Context context;
    private final int layout;
    private final String ssid;
    private final BookmarkManager bookmarkManager;
    private List<BookmarkManager.Bookmark> bookmarks = new ArrayList<>();
    private int readMode;

    public BookmarkAdapterEx(Context context, int layout, String ssid, BookmarkManager bookmarkManager) {
        this.context = context;
        this.layout = layout;
        this.ssid = ssid;
        this.bookmarkManager = bookmarkManager;
        // Later changes in the manager show only after refresh.
        bookmarks = bookmarkManager.getBookmarks(ssid);
    }

    public void refresh() {
        bookmarks = bookmarkManager.getBookmarks(ssid);
        notifyDataSetChanged();
    }

    public void setReadMode(int readMode) {
        this.readMode = readMode;
        // Redraws the rows so the new text colour applies at once.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return bookmarks.size();
    }

    @Override
    public BookmarkManager.Bookmark getItem(int position) {
        return bookmarks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The bookmark's own id is the row id, which BookmarkPopupWindow passes to deleteBookmark
        // on a long press.
        return bookmarks.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when the list offers one; every field of the row, colour
        // included, is rewritten below.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
        BookmarkManager.Bookmark b = bookmarks.get(position);
        TextView content = view.findViewById(R.id.bookmark_content);
        TextView page = view.findViewById(R.id.bookmark_page);
        content.setText(b.content);
        page.setText(String.valueOf(b.pageNo));
        // Read mode 1 gives grey 0xFF8A8A8A; any other value gives 0xFF333333.
        int color = readMode == 1 ? 0xFF8A8A8A : 0xFF333333;
        content.setTextColor(color);
        page.setTextColor(color);
        return view;
    }
}

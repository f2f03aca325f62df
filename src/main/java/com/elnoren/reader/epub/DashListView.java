/*
 * A LinearLayout that lists the user's page marks (notes) in a swipeable RecyclerView, and shows a
 * message view in place of the list when there are none. Swiping a row reveals a delete button.
 * Deletion, bookmark edits and reader lookups are all handed to a host DashViewCallback, and the
 * local list changes only when the host reports success. The host feeds rows in through
 * setPageMarkList and registers the listeners from getOnSettingsChangedListener and
 * getCalcPageNumberCallback, so settings changes and loaded page numbers redraw the rows. The host
 * callback must be set before the adapter calls into markCallback.
 */
package com.elnoren.reader.epub;

import android.content.Context;
import android.graphics.Color;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.reader.R;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.reader.util.CollectionUtils;
import com.elnoren.reader.util.DeviceUtil;
import com.elnoren.reader.util.ToastUtil;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：笔记
 */
public class DashListView extends LinearLayout {

    /**
     * Only one of recyclerView and messageView is visible at a time; refreshVisibility switches
     * between them based on whether pageMarks is empty.
     */
    private SwipeMenuRecyclerView recyclerView;
    private TextView messageView;

    private PageMarkAdapter adapter;

    /**
     * Backing list for the adapter: it is edited in place and never reassigned, and each edit is
     * followed by a notify call on the adapter.
     */
    private List<PageMark> pageMarks = new ArrayList<>();

    /**
     * The other constructors chain here, so initView runs exactly once per instance; Java runs the
     * listener field initializers right after super returns, so the listeners wired in initView
     * are already non-null.
     */
    public DashListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    public DashListView(@NonNull Context context) {
        this(context, null);
    }

    public DashListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout has to be inflated into this view before the findViewById calls. The closing
     * refreshVisibility shows the message view because pageMarks is still empty at this point.
     */
    protected void initView() {
        inflate(getContext(), R.layout.lib_reader_epub_dash_list, this);
        recyclerView = findViewById(R.id.recyclerView);
        messageView = findViewById(R.id.tv_message);

        adapter = new PageMarkAdapter(pageMarks);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setSwipeMenuItemClickListener(itemClickListener);
        recyclerView.setSwipeMenuCreator(menuCreator);
        recyclerView.setAdapter(adapter);
        adapter.setCallback(markCallback);

        refreshVisibility();
    }

    /**
     * Handles a tap on the swipe delete button. With no host callback the tap is ignored;
     * otherwise the row leaves the list only when removePageMark returns more than 0, so a failed
     * delete keeps the row and shows no toast.
     */
    private SwipeMenuItemClickListener itemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            if (callback == null) {
                return;
            }
            int position = menuBridge.getAdapterPosition();
            // The mark is read before the menu closes and before the list changes, while the
            // position still refers to the tapped row.
            PageMark deleted = adapter.getMark(position);
            menuBridge.closeMenu();
            if (callback.removePageMark(deleted) > 0) {
                pageMarks.remove(position);
                adapter.notifyDataSetChanged();
                refreshVisibility();

                ToastUtil.show(getContext(), getContext().getString(R.string.lib_reader_delete_success));
            }
        }
    };

    /**
     * Every row, whatever its view type, gets a single delete item on the right side; the left
     * menu stays empty.
     */
    private SwipeMenuCreator menuCreator = (leftMenu, rightMenu, viewType)
            -> createDeleteMenu(rightMenu);

    public void createDeleteMenu(SwipeMenu swipeMenu) {
        SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
        deleteItem.setBackgroundColor(getContext().getResources().getColor(R.color.lib_reader_delete_color));
        // The 70 is in dp and is converted to pixels for the current screen density.
        deleteItem.setWidth(DeviceUtil.dpToPx(getContext(), 70));
        deleteItem.setTextColor(Color.WHITE);
        deleteItem.setTextSize(18);
        deleteItem.setTextColor(ViewGroup.LayoutParams.MATCH_PARENT);
        deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        deleteItem.setText(getContext().getString(R.string.lib_reader_delete));

        swipeMenu.addMenuItem(deleteItem);
    }

    private OnSettingsChangedListener settingsListener = new OnSettingsChangedListener() {

        @Override
        public void onSettingsChanged(ReaderSettings settings) {
            // RecyclerView throws IllegalStateException if it is notified during a layout pass, so
            // in that case the refresh is posted to run after the pass finishes.
            if (recyclerView.isComputingLayout()) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    };

    public OnSettingsChangedListener getOnSettingsChangedListener() {
        return settingsListener;
    }

    /**
     * Bridges adapter events to the host. Each method dereferences callback without a check, so
     * setOnDashViewCallBack must be called first.
     */
    private PageMarkAdapter.PageMarkCallback markCallback = new PageMarkAdapter.PageMarkCallback() {
        @Override
        public ReaderSession getReader() {
            return callback.getReader();
        }

        @Override
        public int countBookmarks(BookMarks bookMarks) {

            Bookmark bookmark = new Bookmark();
            bookmark.fileId = bookMarks.getFileId();
            bookmark.contentId = bookMarks.getContentId();
            bookmark.offset = bookMarks.getOffset();

            int remove = callback.removeBookmark(bookmark);
            if (remove <= 0) {
                callback.addBookmark(bookmark);
            }

            return remove;
        }

        @Override
        public Catalog findCatalog(BookMarks bookMarks) {
            Bookmark bookmark = new Bookmark();
            bookmark.fileId = bookMarks.getFileId();
            bookmark.contentId = bookMarks.getContentId();
            bookmark.offset = bookMarks.getOffset();

            if (callback.removeBookmark(bookmark) > 0) {
                ReaderSession reader = callback.getReader();
                bookmark = reader.findBookmark(bookmark);
                if (bookmark != null) {
                    return reader.getCatalogFor(bookmark);
                }
            }
            return null;
        }

        @Override
        public void onMarkRemove(BookMarks bookMarks) {
            Bookmark bookmark = new Bookmark();
            bookmark.fileId = bookMarks.getFileId();
            bookmark.contentId = bookMarks.getContentId();
            bookmark.offset = bookMarks.getOffset();

            callback.updateBookmark(bookmark);
        }

        @Override
        public void onMarkClick(PageMark pageMark) {
            callback.addPageMark(pageMark);
        }
    };

    /**
     * Page numbers for bookmarks arrive separately, so each one triggers the same layout-safe
     * refresh used for settings changes.
     */
    private BookmarkChangeListener pageNumberCallback = new BookmarkChangeListener() {
        @Override
        public void onPageNumberLoaded(Bookmark bookmark) {
            if (recyclerView.isComputingLayout()) {
                post(() -> adapter.notifyDataSetChanged());
            } else {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onPageNumberFailed(Bookmark Bookmark) {

        }
    };

    /**
     * A null or empty list leaves the view empty. The entries are copied into pageMarks, so later
     * changes to the caller's list do not affect the view.
     */
    public void setPageMarkList(List<PageMark> list) {
        pageMarks.clear();
        if (!CollectionUtils.isEmpty(list)) {
            pageMarks.addAll(list);
        }

        adapter.notifyDataSetChanged();

        refreshVisibility();
    }

    /**
     * At least one mark shows the list; an empty list shows the message view instead.
     */
    public void refreshVisibility() {

        if (!CollectionUtils.isEmpty(pageMarks)) {
            recyclerView.setVisibility(VISIBLE);
            messageView.setVisibility(GONE);
        } else {
            recyclerView.setVisibility(GONE);
            messageView.setVisibility(VISIBLE);
        }
    }

    private DashViewCallback callback;

    public void setOnDashViewCallBack(DashViewCallback callback) {
        this.callback = callback;
    }

    public BookmarkChangeListener getCalcPageNumberCallback() {
        return pageNumberCallback;
    }

    /**
     * Host-side operations; both remove methods return a count, and this view treats a count above
     * 0 as success.
     */
    public interface DashViewCallback {
        int removePageMark(PageMark pageMark);

        int removeBookmark(Bookmark bookmark);

        ReaderSession getReader();

        void addPageMark(PageMark pageMark);

        void addBookmark(Bookmark bookmark);

        void updateBookmark(Bookmark bookmark);
    }
}

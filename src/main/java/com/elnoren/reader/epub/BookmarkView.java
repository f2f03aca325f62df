/*
 * Shows a swipeable list of bookmark entries, or an empty-state message when there are none, and
 * passes list actions on to a BookmarkViewCallback supplied by the host. The constructor inflates
 * the layout and wires up the list, the swipe delete menu and the adapter. The host then calls
 * setBookmarkViewCallback and setMarkList. Each adapter action copies a BookMarks entry's file id,
 * content id and offset into a new Bookmark before handing it to the host. The settings and
 * page-number listeners are handed out to the host and only rebind the list; when the RecyclerView
 * is in the middle of a layout pass, they post the rebind to run later.
 */
package com.elnoren.reader.epub;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.reader.R;
import com.elnoren.reader.epub.mark.BookMarks;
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
 * UI component to represent bookmark info
 */
public class BookmarkView extends FrameLayout {
	private SwipeMenuRecyclerView recyclerView;
	private TextView emptyView;
	/**
	 * Backs the adapter; setMarkList replaces its contents in place, and getMarkList returns this
	 * same live list.
	 */
	private List<BookMarks> markList = new ArrayList<>();
	private BookmarkAdapter adapter;

	/**
	 * Set through setBookmarkViewCallback; swipe-menu clicks are ignored while it is null.
	 */
	private BookmarkViewCallback bookmarkViewCallback;

	// 滑动删除菜单构建器
	private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
		@Override
		public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
			// Only the right-side menu gets an item, so the delete button appears only on the
			// right edge of each row.
			buildDeleteMenu(rightMenu);
		}
	};

	// 菜单点击监听
	private SwipeMenuItemClickListener swipeMenuItemClickListener = new SwipeMenuItemClickListener() {
		@Override
		public void onItemClick(SwipeMenuBridge menuBridge) {
			if (bookmarkViewCallback == null) {
				return;
			}
			// The position is read before the menu closes and is used both to fetch the entry and
			// to remove it from markList.
			int position = menuBridge.getAdapterPosition();
			menuBridge.closeMenu();
			// The row is removed, the list rebound and a success toast shown only when the
			// callback returns a count above zero; for zero nothing changes.
			if (bookmarkViewCallback.addBookmarkIfAbsent(adapter.getMark(position)) > 0) {
				markList.remove(position);
				adapter.notifyDataSetChanged();
				// Called after the removal so that deleting the last row switches to the empty
				// message.
				refreshEmptyView();
				ToastUtil.showToast(getContext(), getContext().getString(R.string.lib_reader_delete_success));
			}
		}
	};

	// 设置监听器
	private OnSettingsChangedListener settingsChangedListener = new OnSettingsChangedListener() {
		@Override
		public void onSettingsChanged(ReaderSettings settings) {
			// 如果在计算列表的 layout
			if (recyclerView.isComputingLayout()) {
				// RecyclerView does not allow notify calls during a layout pass, so the rebind is
				// posted to run after the current pass.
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

	private BookmarkAdapter.Callback bookmarkActionListener = new BookmarkAdapter.Callback() {
		@Override
		public ReaderSession getReader() {
			return bookmarkViewCallback.getReader();
		}

		@Override
		public int addBookmarkIfAbsent(BookMarks mark) {
			// Copies the three identifying fields into a Bookmark and counts matching stored
			// bookmarks through the host. It inserts only when none exist and returns the count
			// seen before inserting: a count of 0 inserts and returns 0, while a count of 2
			// inserts nothing and returns 2.
			Bookmark bookmark = new Bookmark();
			bookmark.fileId = mark.getFileId();
			bookmark.contentId = mark.getContentId();
			bookmark.offset = mark.getOffset();
			int count = bookmarkViewCallback.countBookmarks(bookmark);
			if (count <= 0) {
				bookmarkViewCallback.insertBookmark(bookmark);
			}
			return count;
		}

		@Override
		public Catalog findCatalog(BookMarks mark) {
			Bookmark bookmark = new Bookmark();
			bookmark.fileId = mark.getFileId();
			bookmark.contentId = mark.getContentId();
			bookmark.offset = mark.getOffset();
			// The reader lookup runs only when the host reports at least one stored match;
			// otherwise, or when the reader finds no bookmark, null is returned.
			if (bookmarkViewCallback.countBookmarks(bookmark) > 0) {
				ReaderSession reader = bookmarkViewCallback.getReader();
				Bookmark book = reader.findBookmark(bookmark);
				if (book != null) {
					return reader.getCatalogFor(book);
				}
			}
			return null;
		}

		@Override
		public void onMarkRemove(BookMarks mark) {
			Bookmark bookmark = new Bookmark();
			bookmark.fileId = mark.getFileId();
			bookmark.contentId = mark.getContentId();
			bookmark.offset = mark.getOffset();
			// Deletion goes straight to the host; this path does not touch markList.
			bookmarkViewCallback.deleteBookmark(bookmark);
		}
	};


	/**
	 * Handed to the host through getCalcPageNumberCallback; each loaded page number triggers a
	 * full list rebind so the row can show it.
	 */
	private BookmarkChangeListener calcPageNumberListener = new BookmarkChangeListener() {
		@Override
		public void onPageNumberLoaded(Bookmark bookmark) {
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

		@Override
		public void onPageNumberFailed(Bookmark bookmark) {

		}
	};

	public BookmarkView(@NonNull Context context) {
		this(context, null);
	}

	public BookmarkView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BookmarkView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setupViews();
	}

	/**
	 * 初始化视图
	 */
	protected void setupViews() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflates with this view as root so the layout's children attach directly, which lets
		// findViewById below find the list and message views.
		inflater.inflate(R.layout.lib_reader_bookmark_view, this);
		recyclerView = findViewById(R.id.rv_bookmark);
		emptyView = findViewById(R.id.tv_message);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setSwipeMenuCreator(swipeMenuCreator);
		recyclerView.setSwipeMenuItemClickListener(swipeMenuItemClickListener);
		recyclerView.setHasFixedSize(true);
		// The adapter is built from markList, and every later edit to markList here is followed by
		// a notify call.
		adapter = new BookmarkAdapter(markList);
		recyclerView.setAdapter(adapter);
		adapter.setCallback(bookmarkActionListener);
		// Starts on the empty message because markList is empty at construction.
		refreshEmptyView();
	}

	/**
	 * 构建菜单视图
	 *
	 * @param menu 菜单
	 */
	public void buildDeleteMenu(SwipeMenu menu) {
		// 生成删除菜单
		SwipeMenuItem menuItem = new SwipeMenuItem(getContext());
		menuItem.setBackgroundColor(getContext().getResources().getColor(R.color.lib_reader_delete_color));
		// The delete button is 70dp wide, converted to pixels for the current screen.
		menuItem.setWidth(DeviceUtil.dpToPx(getContext(), 70));
		// -1 is the packed ARGB value 0xFFFFFFFF, which is opaque white.
		menuItem.setTextColor(-1);
		menuItem.setTextSize(18);
		menuItem.setTextColor(ViewGroup.LayoutParams.MATCH_PARENT);
		menuItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		menuItem.setText(getContext().getString(R.string.lib_reader_delete));
		// 将菜单添加
		menu.addMenuItem(menuItem);
	}

	/**
	 * 设置监听器
	 *
	 * @return 返回设置监听器
	 */
	public OnSettingsChangedListener getOnSettingsChangedListener() {
		return settingsChangedListener;
	}

	public void setMarkList(List<BookMarks> markList) {
		// Clears first, so a null or empty argument leaves an empty list and shows the empty
		// message.
		this.markList.clear();
		if (!CollectionUtils.isEmpty(markList)) {
			this.markList.addAll(markList);
		}
		adapter.notifyDataSetChanged();
		refreshEmptyView();
	}

	public List<BookMarks> getMarkList() {
		return markList;
	}

	/**
	 * 刷新视图
	 */
	private void refreshEmptyView() {
		// Exactly one of the list and the message is visible at any time, chosen by whether
		// markList has entries.
		if (!CollectionUtils.isEmpty(markList)) {
			recyclerView.setVisibility(VISIBLE);
			emptyView.setVisibility(GONE);
		} else {
			recyclerView.setVisibility(GONE);
			emptyView.setVisibility(VISIBLE);
		}
	}

	/**
	 * 设置监听器
	 *
	 * @param callback 设置监听器
	 */
	public void setBookmarkViewCallback(BookmarkViewCallback callback) {
		this.bookmarkViewCallback = callback;
	}

	/**
	 * 返回书签页码计算监听器
	 *
	 * @return 返回书签页码计算监听器
	 */
	public BookmarkChangeListener getCalcPageNumberCallback() {
		return this.calcPageNumberListener;
	}

	/**
	 * Host operations the view delegates to; countBookmarks drives both the insert-if-absent path
	 * and the catalog lookup path.
	 */
	public interface BookmarkViewCallback {
		// 获取计阅器实例
		ReaderSession getReader();

		int addBookmarkIfAbsent(BookMarks bookMarks);

		int countBookmarks(Bookmark bookmark);

		void insertBookmark(Bookmark bookmark);

		void deleteBookmark(Bookmark bookmark);
	}
}

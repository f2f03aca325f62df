/*
 * Binds page annotations to list rows that show an excerpt, the creation time, a note, an anchor
 * title, a page count and a chapter header. Row data comes from PageMark entries and from
 * PageMarkCallback: the session gives the colour mode, countBookmarks fills the page column, and
 * findCatalog gives the chapter title. Note and anchor text come in through the ChapterListener
 * passed to CReader.loadNote, which updates the same view holder. All clicks go to one listener,
 * which reads the row position from the view tag and tells the action apart by the type of the
 * clicked view.
 */
package com.elnoren.reader.epub;

import android.app.Activity;
import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.reader.CReader;
import com.elnoren.reader.R;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.reader.epub.util.ContentUtil;
import com.elnoren.reader.util.CollectionUtils;
import com.elnoren.reader.util.LoginUtils;

import java.util.List;

/**
 *
 * 页面标注Adapter
 */

public class PageMarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	// 书签数据
	private List<PageMark> marks;
	// 回调
	private PageMarkCallback callback;

	/**
	 * Row roots and note areas both carry their position as a tag. A click on a RelativeLayout
	 * opens the mark, while a click on any other view builds a BookMarks from the mark's file id,
	 * content id and offset and asks for its removal.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (callback != null) {
				if(v instanceof RelativeLayout) {
					int position = (int) v.getTag();
					callback.onMarkClick(marks.get(position));
				}else {
					int position = (int) v.getTag();
					PageMark mark = marks.get(position);
					BookMarks bookmarks = new BookMarks();
					bookmarks.setOffset(mark.getOffset());
					bookmarks.setContentId(mark.getContentId());
					bookmarks.setFileId(mark.getFileId());
					callback.onMarkRemove(bookmarks);
				}
			}
		}
	};

	public PageMarkAdapter(List<PageMark> markList) {
		// Keeps the caller's list reference, so the caller must notify after changing it.
		this.marks = markList;
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new PageMarkViewHolder(LayoutInflater.from(parent.getContext()).
				inflate(R.layout.lib_reader_epub_dash_list_item, parent, false));
	}

	/**
	 * 绑定视图
	 */
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
		PageMarkViewHolder viewHolder = (PageMarkViewHolder) holder;
		// Styling and data are bound only when the list has entries; the click listener and tag at
		// the end are set in every case.
		if (!CollectionUtils.isEmpty(marks)) {
			// 更新样式（3 为夜间模式）
			Context context = viewHolder.rootView.getContext();
			int colorId = callback.getReader().getSettings().getColorMode();
			// Colour mode 3 switches every text view to its night colour.
			if (colorId == 3) {
				viewHolder.contentView.setTextColor(context.getResources()
						.getColor(R.color.lib_reader_catalog_title_night));
				viewHolder.fileIdView.setTextColor(context.getResources()
						.getColor(R.color.lib_reader_catalog_title_night));
				viewHolder.pageNoView.setTextColor(context.getResources()
						.getColor(R.color.lib_reader_catalog_page_number_night));
				viewHolder.noteView.setTextColor(context.getResources()
						.getColor(R.color.lib_reader_catalog_page_number_night));
				viewHolder.titleView.setTextColor(context.getResources()
						.getColor(R.color.lib_reader_catalog_page_number_night));
				viewHolder.createTimeView.setTextColor(context.getResources()
						.getColor(R.color.lib_reader_catalog_page_number_night));
			} else {
				viewHolder.contentView.setTextColor(context.getResources()
						.getColor(R.color.lib_reader_catalog_title));
				viewHolder.fileIdView.setTextColor(context.getResources()
						.getColor(R.color.lib_reader_color_333333));
				viewHolder.pageNoView.setTextColor(context.getResources()
						.getColor(R.color.lib_reader_catalog_page_number));
				viewHolder.noteView.setTextColor(context.getResources()
						.getColor(R.color.lib_reader_catalog_page_number));
				viewHolder.titleView.setTextColor(context.getResources()
						.getColor(R.color.lib_reader_catalog_page_number));
				viewHolder.createTimeView.setTextColor(context.getResources()
						.getColor(R.color.lib_reader_catalog_page_number));

			}
			// The divider takes its night colour for modes 2 and 3, a wider set than the text
			// colours, which change only for mode 3.
			if (colorId == 3 || colorId == 2) {
				viewHolder.dividerView.setBackgroundColor(context.getResources()
						.getColor(R.color.lib_reader_dash_divider_color_night));
			} else {
				viewHolder.dividerView.setBackgroundColor(context.getResources()
						.getColor(R.color.lib_reader_dash_divider_color));
			}
			// 更新列表项数据
			final PageMark mark = marks.get(position);
			String content = mark.getContent();
			if (!TextUtils.isEmpty(content)) {
				viewHolder.contentView.setVisibility(View.VISIBLE);
				viewHolder.contentView.setText(ContentUtil.summarize(content));
			} else {
				// INVISIBLE rather than GONE keeps the row's layout space when there is no
				// excerpt.
				viewHolder.contentView.setVisibility(View.INVISIBLE);
			}

			// The chapter header and the note start hidden and are shown again below only when the
			// data calls for them, because recycled holders may carry earlier state.
			viewHolder.fileIdView.setVisibility(View.GONE);
			viewHolder.noteLayout.setVisibility(View.GONE);
			viewHolder.createTimeView.setText(LoginUtils.formatTime(mark.getCreateTime()));

			BookMarks bookmark = new BookMarks();
			bookmark.setFileId(mark.getFileId());
			bookmark.setContentId(mark.getContentId());
			bookmark.setOffset(mark.getOffset());

			// The context is cast to Activity here, so this list has to sit in an Activity
			// context.
			CReader.get().loadNote((Activity) context, null, mark, new ChapterListener() {
				@Override
				public void onChaptersLoaded(List<ChapterInfo> chapters) {

				}

				@Override
				public void onChapterSelected(ChapterInfo chapter) {
					if (chapter != null) {
						if (!TextUtils.isEmpty(chapter.getSummary())) {
							// Tagging the note area with the position lets the shared listener
							// find the mark; because the note area is a RelativeLayout, a tap on
							// it goes to onMarkClick.
							viewHolder.noteLayout.setTag(position);
							viewHolder.noteLayout.setOnClickListener(itemClickListener);
							viewHolder.noteLayout.setVisibility(View.VISIBLE);
							viewHolder.noteView.setText(chapter.getSummary());
						}

						if(!TextUtils.isEmpty(chapter.getAnchor())) {
							viewHolder.titleView.setVisibility(View.VISIBLE);
							viewHolder.titleView.setText(chapter.getAnchor());
						}else {
							viewHolder.titleView.setVisibility(View.GONE);
						}
					} else {
						viewHolder.noteLayout.setVisibility(View.GONE);
						viewHolder.titleView.setVisibility(View.GONE);
					}
				}
			});

			// The page column shows the count only when it is positive and stays blank otherwise;
			// for example, a count of 3 shows "3".
			int pageCount = callback.countBookmarks(bookmark);
			String pageCountStr = "";
			if (pageCount > 0) {
				pageCountStr += pageCount + "";
			}

			// Title for the chapter header; it stays null when the callback finds no catalog.
			Catalog catalog = callback.findCatalog(bookmark);
			String titleStr = null;
			if (catalog != null) {
				titleStr = catalog.title;
			}

			viewHolder.fileIdView.setText(titleStr);
			viewHolder.pageNoView.setText(pageCountStr);

			// The chapter header shows on the first row and on any row whose file id differs from
			// the row before. Consecutive marks from one file therefore share a single header:
			// file ids 1, 1, 2 show headers on rows 0 and 2.
			if (position == 0) {
				viewHolder.fileIdView.setVisibility(View.VISIBLE);
			} else if (position <= marks.size() - 1) {
				PageMark previous = marks.get(position - 1);
				if (previous.getFileId() == mark.getFileId()) {
					viewHolder.fileIdView.setVisibility(View.GONE);
				} else {
					viewHolder.fileIdView.setVisibility(View.VISIBLE);
				}
			}
		}

		// 设置监听器
		viewHolder.rootView.setOnClickListener(itemClickListener);
		// The shared click listener reads this position tag to find the mark.
		viewHolder.rootView.setTag(position);
	}

	public PageMark getMark(int position) {
		return marks.get(position);
	}

	@Override
	public int getItemCount() {
		// There is no null check here, so the list given to the constructor has to be non-null.
		return marks.size();
	}

	public void setCallback(PageMarkCallback callback) {
		this.callback = callback;
	}

	static class PageMarkViewHolder extends RecyclerView.ViewHolder {
		View rootView;
		TextView fileIdView;
		TextView contentView;
		TextView pageNoView;
		TextView noteView;
		TextView titleView;
		RelativeLayout noteLayout;
		TextView createTimeView;
		ImageView dividerView;

		public PageMarkViewHolder(@NonNull View itemView) {
			super(itemView);
			rootView = itemView;
			fileIdView = itemView.findViewById(R.id.tv_fileId);
			contentView = itemView.findViewById(R.id.tv_content);
			pageNoView = itemView.findViewById(R.id.tv_pageNo);
			noteView = itemView.findViewById(R.id.tv_mark_note);
			noteLayout = itemView.findViewById(R.id.markNoteLayout);
			createTimeView = itemView.findViewById(R.id.tv_create_time);
			dividerView = itemView.findViewById(R.id.divider);
			titleView = itemView.findViewById(R.id.tv_mark_title);
		}
	}

	public interface PageMarkCallback {
		ReaderSession getReader();

		void onMarkClick(PageMark mark);

		int countBookmarks(BookMarks bookmark);

		Catalog findCatalog(BookMarks bookmark);

		void onMarkRemove(BookMarks BookMarks);
	}
}

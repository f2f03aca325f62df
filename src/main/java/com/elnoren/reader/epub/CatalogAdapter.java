/*
 * Binds table-of-contents entries to list rows, indenting each title by its level and showing its
 * page number and selection highlight. Reading state comes through CatalogAdapterCallback: the
 * reader session supplies the colour mode and page indexes, the current catalog decides the
 * highlight, and a click handler reports selection. Both setCatalogs and setCallback are needed
 * before binding, because onBindViewHolder reads the callback without a null check.
 */
package com.elnoren.reader.epub;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.reader.R;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.reader.util.CollectionUtils;

import java.util.List;

/**
 *
 * 电子书目录列表适配器
 */

public class CatalogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	// 目录数据
	private List<Catalog> catalogs;
	private CatalogAdapterCallback callback;

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new CatalogViewHolder(LayoutInflater.from(parent.getContext())
				.inflate(R.layout.lib_reader_item_catalog, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		CatalogViewHolder viewHolder = (CatalogViewHolder) holder;
		// Declared final so the click listener below can capture this row's entry.
		final Catalog catalog = getCatalog(position);
		Context context = viewHolder.rootView.getContext();
        // 更新目录样式（3 为夜间模式）
        if (callback.getReader().getSettings().getColorMode() == 3) {
            // Within each colour mode, selected and plain rows use different title and page-number
            // colours, giving four combinations in all.
            if (isSelected(catalog)) {
                viewHolder.titleView.setTextColor(context.getResources()
                        .getColor(R.color.lib_reader_catalog_title_selected_night));
                viewHolder.pageNumberView.setTextColor(context.getResources()
                        .getColor(R.color.lib_reader_catalog_page_number_selected_night));
            } else {
                viewHolder.titleView.setTextColor(context.getResources()
                        .getColor(R.color.lib_reader_catalog_title_night));
                viewHolder.pageNumberView.setTextColor(context.getResources()
                        .getColor(R.color.lib_reader_catalog_page_number_night));
            }
        } else {
            if (isSelected(catalog)) {
                viewHolder.titleView.setTextColor(context.getResources()
                        .getColor(R.color.lib_reader_catalog_title_selected));
                viewHolder.pageNumberView.setTextColor(context.getResources()
                        .getColor(R.color.lib_reader_catalog_page_number_selected));
            } else {
                viewHolder.titleView.setTextColor(context.getResources()
                        .getColor(R.color.lib_reader_catalog_title));
                viewHolder.pageNumberView.setTextColor(context.getResources()
                        .getColor(R.color.lib_reader_catalog_page_number));
            }
        }
		// Adds two spaces per level: level 0 gets none, and level 2 gets four spaces before the
		// title.
		String spaceTag = "";
		for (int i = 0; i < catalog.level; i++) {
			spaceTag += "  ";
		}
		viewHolder.titleView.setText(spaceTag + CollectionUtils.toDisplayText(catalog.title));
		// 更新界面对象
		int pageNumber = callback.getReader().getPageIndex(catalog.bookmark);
		// Only positive page indexes are shown; zero or a negative value leaves the page column
		// blank.
		viewHolder.pageNumberView.setText(pageNumber > 0 ? pageNumber + "" : "");

		// 设置监听器
		viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click reports the entry bound to this row, not a position looked up later.
				callback.onCatalogSelected(catalog);
			}
		});
	}

	public Catalog getCatalog(int position) {
		return catalogs.get(position);
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so the adapter can be attached before setCatalogs is
		// called.
		return catalogs == null ? 0 : catalogs.size();
	}

	public void setCatalogs(List<Catalog> catalogs) {
		// Stores the list reference without notifying; the caller rebinds afterwards, as
		// CatalogView.loadCatalogs does.
		this.catalogs = catalogs;
	}

	/**
	 * 判断是否为当前选中的目录
	 */
	private boolean isSelected(Catalog catalog) {
		// 判断是否为选中项
		Catalog currCatalog = callback.getCurrentCatalog();
		// Matches by index and level rather than object identity, so an equal entry from a freshly
		// loaded list is still highlighted.
		return currCatalog != null &&
				currCatalog.index == catalog.index &&
				currCatalog.level == catalog.level;
	}

	public void setCallback(CatalogAdapterCallback callback) {
		this.callback = callback;
	}

	/**
	 * Finds the row's root, title and page-number views once, when the holder is created.
	 */
	static class CatalogViewHolder extends RecyclerView.ViewHolder {
		View rootView;
		TextView titleView;
		TextView pageNumberView;

		public CatalogViewHolder(View itemView) {
			super(itemView);
			rootView = itemView;
			titleView = itemView.findViewById(R.id.tv_catalog);
			pageNumberView = itemView.findViewById(R.id.tv_page_number);
		}
	}

	public interface CatalogAdapterCallback {
		ReaderSession getReader();
		Catalog getCurrentCatalog();
		void onCatalogSelected(Catalog catalog);
	}
}

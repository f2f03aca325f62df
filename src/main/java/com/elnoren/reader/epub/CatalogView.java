/*
 * Hosts the table-of-contents list and keeps its highlighted entry in step with the reader. After
 * setCatalogViewCallback, the host calls loadCatalogs, which copies the session's catalogs into
 * the adapter. It also calls updateCurrentCatalog, which highlights the catalog of the last
 * bookmark; both calls end in refreshList. The adapter reads the session and the current catalog
 * through adapterCallback, and item clicks go straight to the host callback.
 */
package com.elnoren.reader.epub;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.elnoren.reader.R;
import com.elnoren.reader.epub.nativeapi.Catalog;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * epub目录界面
 */
public class CatalogView extends FrameLayout {
	private RecyclerView recyclerView;
	private CatalogAdapter adapter;
	/**
	 * The catalog for the reader's last bookmark, which the adapter reads to pick the highlighted
	 * row; null until updateCurrentCatalog runs.
	 */
	private Catalog currentCatalog;
	private CatalogViewCallback callback;

	private CatalogAdapter.CatalogAdapterCallback adapterCallback = new CatalogAdapter.CatalogAdapterCallback() {
		@Override
		public ReaderSession getReader() {
			return callback.getReader();
		}

		@Override
		public void onCatalogSelected(Catalog catalog) {
			callback.onCatalogSelected(catalog);
		}

		@Override
		public Catalog getCurrentCatalog() {
			return currentCatalog;
		}
	};

	/**
	 * Handed out by getOnSettingsChangedListener; a settings change rebinds all rows so a new
	 * colour mode takes effect.
	 */
	private OnSettingsChangedListener settingsChangedListener = new OnSettingsChangedListener() {
		@Override
		public void onSettingsChanged(ReaderSettings settings) {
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

	public CatalogView(@NonNull Context context) {
		this(context, null);
	}

	public CatalogView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CatalogView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setupViews();
	}

	protected void setupViews() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.lib_reader_catelog_view, this);

		recyclerView = findViewById(R.id.rv_catalog);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
		adapter = new CatalogAdapter();
		adapter.setCallback(adapterCallback);
		recyclerView.setAdapter(adapter);
	}

    /**
     * 刷新目录列表
     */
	public void refreshList() {
        // When RecyclerView is in the middle of a layout pass, notifying is not allowed, so the
        // rebind is deferred with post.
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

    /**
     * 加载目录列表
     */
	public void loadCatalogs() {
		// A fresh list is filled on each call, so a null catalog list from the session becomes an
		// empty list instead of null.
		List<Catalog> catalogs = new ArrayList<>();
		if (callback.getReader().getContents().getCatalogs() != null) {
			catalogs.addAll(callback.getReader().getContents().getCatalogs());
		}
		adapter.setCatalogs(catalogs);
		refreshList();
	}

    public void updateCurrentCatalog() {
        ReaderSession reader = callback.getReader();
        // Needs the callback to be set first; the current catalog is taken from the reader's last
        // bookmark, and then all rows are rebound to move the highlight.
        currentCatalog = reader.getCatalogFor(reader.getLastBookmark());
        refreshList();
    }

	public void setCatalogViewCallback(CatalogViewCallback callback) {
		this.callback = callback;
	}

	public OnSettingsChangedListener getOnSettingsChangedListener() {
		return settingsChangedListener;
	}

	public interface CatalogViewCallback {
		ReaderSession getReader();
		void onCatalogSelected(Catalog catalog);
	}
}

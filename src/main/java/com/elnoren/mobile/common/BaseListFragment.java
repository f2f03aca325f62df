package com.elnoren.mobile.common;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.mobile.R;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.ListData;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SwipeListView;

import java.util.ArrayList;
import java.util.List;

/**
 * List screen that loads its items page by page from the URL of buildListUrl into dataList, shown
 * through the adapter of createAdapter. Pull-to-refresh reloads; the list footer asks for the next
 * page. Subclasses start the first load with reloadList().
 */
public abstract class BaseListFragment<T> extends DataListLoaderFragment {
    private static final int LOADER_PAGE = 87;
    private static final int PAGE_SIZE = 20;

    protected final List<T> dataList = new ArrayList<T>();
    protected BaseAdapter adapter;
    protected LoaderManager loaderManager;

    protected abstract String buildListUrl(int page, int size);

    protected abstract Class<T> getDataClass();

    protected abstract BaseAdapter createAdapter();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loaderManager = LoaderManager.getInstance(this);
        adapter = createAdapter();
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadList();
            }
        });
        listView.setOnLoadMoreListener(new SwipeListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
    }

    /**
     * The search screen's keyword filters the list.
     */
    @Override
    public void setKeyword(String keyword) {
        filterByKeyword(keyword);
    }

    public void filterByKeyword(String keyword) {
        this.keyword = keyword;
        // Before onActivityCreated the adapter is null. The keyword is only stored and takes
        // effect with the subclass's first reloadList.
        if (adapter != null) {
            reloadList();
        }
    }

    /**
     * Drops the loaded items and loads the first page again.
     */
    protected void reloadList() {
        // Clearing before loadMore makes the page computed there come out as 1.
        dataList.clear();
        adapter.notifyDataSetChanged();
        listView.init();
        loadMore();
    }

    /**
     * Loads the page after the loaded items: "data" of the answer is a list of getDataClass().
     */
    protected void loadMore() {
        // Only the first page covers the screen with the loading view; later pages load behind the
        // list footer.
        if (dataList.isEmpty()) {
            reloadView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }
        Bundle args = new Bundle();
        // The page number comes from the count of loaded items: 40 items with PAGE_SIZE 20 asks
        // for page 3. This holds only while every earlier page was full, which setHasMoreData
        // below ensures.
        args.putString("apiUrl", buildListUrl(dataList.size() / PAGE_SIZE + 1, PAGE_SIZE));
        // Destroying first makes initLoader build a new loader with these args instead of reusing
        // the existing LOADER_PAGE loader and its old result.
        loaderManager.destroyLoader(LOADER_PAGE);
        loaderManager.initLoader(LOADER_PAGE, args, new LoaderManager.LoaderCallbacks<Result>() {
            @Override
            public Loader<Result> onCreateLoader(int id, Bundle args) {
                return new DataLoader(hostActivity, args);
            }

            @Override
            public void onLoadFinished(Loader<Result> loader, Result result) {
                // Destroyed once delivered, so the next loadMore always starts a fresh request.
                loaderManager.destroyLoader(LOADER_PAGE);
                loadingView.setVisibility(View.GONE);
                listView.onRefreshComplete();
                DataParser.parseList(hostActivity, result, getDataClass());
                if (result.getStatus() != 1) {
                    // On failure the items already loaded stay. The reload view appears only when
                    // nothing is shown.
                    if (dataList.isEmpty()) {
                        reloadView.setVisibility(View.VISIBLE);
                    }
                    listView.finishLoad();
                    return;
                }
                ListData<T> page = (ListData<T>) result.getData();
                List<T> items = page.getList();
                addData(items);
                adapter.notifyDataSetChanged();
                if (dataList.isEmpty()) {
                    setEmptyMessage(result.getMessage());
                    noDataTipView.setVisibility(View.VISIBLE);
                } else {
                    noDataTipView.setVisibility(View.GONE);
                }
                // A page shorter than PAGE_SIZE, or no list at all, ends paging. A full last page
                // costs one more request that comes back empty.
                listView.setHasMoreData(items != null && items.size() >= PAGE_SIZE);
                onLoadComplete();
            }

            @Override
            public void onLoaderReset(Loader<Result> loader) {
            }
        });
    }

    protected void addData(List<T> items) {
        if (items != null) {
            dataList.addAll(items);
        }
    }

    /**
     * Shows the server's message (when it sent one) in the no-data tip.
     */
    protected void setEmptyMessage(String message) {
        noDataTipView.setTipText(message == null || message.length() == 0 ? getString(R.string.has_no_data) : message);
    }

    /**
     * Shows the number of chosen items on the confirm button, e.g. "确定(3)", and on a search
     * screen's footer.
     */
    protected void showSelectedCount(Button button, int count) {
        button.setText(getString(R.string.list_selected_confirm, count));
        if (searchListener != null) {
            searchListener.onSearchItemSelected(count);
        }
    }

    /**
     * Whether the next page is fetched as soon as one arrives instead of waiting for the footer;
     * off here.
     */
    protected boolean canLoadMore() {
        return false;
    }

    /**
     * A page was added to the list.
     */
    protected void onLoadComplete() {
        listView.finishLoad();
    }
}

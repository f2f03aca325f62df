/*
 * Counterpart of the list loader fragment, built on a RecyclerView. It inflates the layout from
 * getLayoutId, binds the title bar, list, loading, reload and no-data views in bindViews, and
 * configures them in onActivityCreated. It neither initialises the RecyclerView nor offers a
 * search header, so subclasses must attach a layout manager and adapter themselves. Search hosts
 * inject a SearchCallback and keyword through the SearchFragment setters; with a callback set, the
 * title bar is hidden and selection and refresh go to that callback.
 */
package com.elnoren.mobile.common;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.core.util.ViewUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment3;
import com.elnoren.mobile.chat.widget.TitleBarView;
import com.elnoren.mobile.contacts.widget.NoDataTipView;
import com.elnoren.mobile.helper.SearchTipHelper;
import com.elnoren.mobile.search.SearchCallback;
import com.elnoren.mobile.search.SearchFragment;
import com.elnoren.mobile.search.widget.SearchBar;

public class RecyclerListLoaderFragment extends BaseFragment3 implements SearchFragment {
    protected TitleBarView titleBar;
    protected RecyclerView recyclerView;
    protected View loadingView;
    protected View reloadView;
    protected NoDataTipView noDataTipView;

    protected SearchBar searchBar;


    protected FragmentActivity hostActivity;

    protected String keyword;

    protected void bindViews(View root) {
        titleBar = (TitleBarView) ViewUtils.findView(root, R.id.viewTitleBar);
        // The RecyclerView is looked up under the same listView id that the SwipeListView loader
        // uses, so a custom layout must keep that id.
        recyclerView = (RecyclerView) ViewUtils.findView(root, R.id.listView);
        loadingView = ViewUtils.findView(root, R.id.viewLoading);
        reloadView = ViewUtils.findView(root, R.id.viewReload);
        noDataTipView = (NoDataTipView) ViewUtils.findView(root, R.id.vg_no_list_tip);
    }

    /**
     * 获取界面加载布局id
     *
     * @return 布局id
     */
    protected int getLayoutId() {
        return R.layout.fragment_data_list_recycler_loader;
    }

    protected SearchCallback searchListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), null);
        bindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        noDataTipView.reset();
        noDataTipView.setTipText(getString(R.string.has_no_data));

        titleBar.btnBack.setVisibility(View.VISIBLE);
        titleBar.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the fragment's own inherited onBackPressed, not the activity's.
                onBackPressed();
            }
        });

        // Only a listener set before onActivityCreated hides the title bar.
        if (searchListener != null) {
            titleBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void setSearchListener(SearchCallback listener) {
        this.searchListener = listener;
    }

    /**
     * Without a callback, the id is shown as a tip anchored to titleBar.anchorView, so the title
     * bar must be bound even when it is hidden.
     */
    public void onSearchItemSelected(int id) {
        if (searchListener != null) {
            searchListener.onSearchItemSelected(id);
        } else {
            SearchTipHelper.showTip(getActivity(), titleBar.anchorView, id);
        }
    }

    protected void onSearchRefresh() {
        if (searchListener != null) {
            searchListener.onRefresh();
        }
    }

    @Override
    public void onSearchCancel() {

    }
}

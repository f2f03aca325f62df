/*
 * Base fragment for a screen that shows a SwipeListView with loading, reload and no-data views
 * under a title bar, and that can also serve as a search page. onAttach keeps the host activity,
 * onCreateView inflates the layout from getLayoutId and binds the views, and onActivityCreated
 * configures them. Subclasses that override getLayoutId or bindViews must supply a layout
 * containing every id looked up in bindViews. A search host injects its SearchCallback and keyword
 * through the SearchFragment setters; once a callback is set, the title bar is hidden and item
 * selection and refresh go to that callback instead of this screen.
 */
package com.elnoren.mobile.common;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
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
import com.gartetor.widget.SwipeListView;

public class DataListLoaderFragment extends BaseFragment3 implements SearchFragment {
    protected TitleBarView titleBar;
    protected SwipeListView listView;
    protected View loadingView;
    protected View reloadView;
    protected NoDataTipView noDataTipView;

    protected SearchBar searchBar;


    protected FragmentActivity hostActivity;

    protected String keyword;

    /**
     * Subclasses may override this to bind extra views. The title bar, tip view and list view
     * stored here are used without null checks in onActivityCreated, so the layout must contain
     * all of them.
     */
    protected void bindViews(View root) {
        titleBar = (TitleBarView) ViewUtils.findView(root, R.id.viewTitleBar);
        listView = (SwipeListView) ViewUtils.findView(root, R.id.listView);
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
        return R.layout.fragment_data_list_loader;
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
                getActivity().onBackPressed();
            }
        });

        //初始化列表视图
        listView.init();

        // The title bar is hidden only when setSearchListener ran before this point; a listener
        // set later leaves it visible.
        if (searchListener != null) {
            titleBar.setVisibility(View.GONE);
        }
    }

    /**
     * Needs hostActivity from onAttach and listView from onCreateView, so it must be called after
     * both.
     */
    protected void addSearchHeader() {
        searchBar = (SearchBar) LayoutInflater.from(hostActivity).inflate(R.layout.search_bar_normal, null);
        listView.addHeaderView(searchBar);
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
     * With no search callback, the id is shown as a tip anchored to the title bar's anchor view,
     * so the title bar must be bound even when it is hidden.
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

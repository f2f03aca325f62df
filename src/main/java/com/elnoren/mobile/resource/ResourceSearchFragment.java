/*
 * Builds a search box above a result list in code. On an editor action, it sends the trimmed
 * keyword to the searchResource endpoint on a background thread. A successful answer replaces both
 * the result list and the row titles on the UI thread. A tap on a row opens that result's URL
 * through WebAppLauncher, titled with its name. A failed or empty answer leaves the previous
 * results on screen.
 */
package com.elnoren.mobile.resource;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.resource.home.HomeFragment;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.gartetor.common.JsonParser;
import com.gartetor.to.TDataList;
import com.gartetor.util.FileDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the resources (courses, books, pages) by keyword; a tap opens the result's page.
 * Argument "searchBarBackgroundColor" colours the search bar.
 */
public class ResourceSearchFragment extends BaseFragment {

    /**
     * Kept in step with the adapter: row i shows results.get(i).getName(), and both are replaced
     * together on the UI thread.
     */
    private final List<AppInfo> results = new ArrayList<AppInfo>();
    private ArrayAdapter<String> adapter;
    private HomeFragment homeFragment;

    public void setHomeFragment(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText searchInput = new EditText(inflater.getContext());
        searchInput.setSingleLine();
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setHint(R.string.resource_search_hint);
        Bundle args = getArguments();
        // The bar keeps its default background unless the argument is present.
        if (args != null && args.containsKey("searchBarBackgroundColor")) {
            searchInput.setBackgroundColor(args.getInt("searchBarBackgroundColor"));
        }
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Runs for any editor action, not just the search key, with surrounding spaces
                // removed.
                search(searchInput.getText().toString().trim());
                hideSoftInput();
                return true;
            }
        });
        root.addView(searchInput);
        ListView listView = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Valid because results and the adapter rows are filled in the same order.
                AppInfo item = results.get(position);
                WebAppLauncher.open(getActivity(), item.getName(), item.getUrl());
            }
        });
        root.addView(listView);
        return root;
    }

    private void search(String keyword) {
        // A keyword that was only spaces is empty after the trim in the listener, so no request is
        // sent.
        if (keyword.length() == 0) {
            return;
        }
        // The keyword is URL-encoded so spaces and non-ASCII text survive in the query string.
        final String url = ApiUrls.buildUrl("searchResource", "uid", ApiUrls.getUid(getContext()),
                "keyword", Uri.encode(keyword));
        new Thread() {
            @Override
            public void run() {
                String body = FileDownloader.getString(url);
                TDataList<AppInfo> result = body == null ? null
                        : JsonParser.getInstance().<TDataList<AppInfo>>fromJson(body, TDataList.getType(AppInfo.class));
                // A null body, a parse failure returning null, result not 1, or missing data or
                // list all end the search silently. The screen keeps its old rows.
                if (result == null || result.getResult() != 1 || result.getData() == null
                        || result.getData().getList() == null || isFinishing()) {
                    return;
                }
                final List<AppInfo> list = result.getData().getList();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the fragment may start finishing between the
                        // worker's check and this runnable running.
                        if (isFinishing()) {
                            return;
                        }
                        // Replaces rather than appends, so each search shows only its own results.
                        results.clear();
                        results.addAll(list);
                        adapter.clear();
                        for (AppInfo item : list) {
                            adapter.add(item.getName());
                        }
                    }
                });
            }
        }.start();
    }
}

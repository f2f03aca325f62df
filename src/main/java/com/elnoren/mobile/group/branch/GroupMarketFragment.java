/*
 * Fragment that fetches the public group list on a background thread and fills a plain list of
 * names. groups and the adapter are refilled together on the UI thread in the same order, so a
 * tapped position indexes groups directly.
 */
package com.elnoren.mobile.group.branch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.group.Group;
import com.gartetor.common.JsonParser;
import com.gartetor.to.TDataList;
import com.gartetor.util.FileDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * The group market: public groups anyone can join, listed by name; a tap opens the group.
 */
public class GroupMarketFragment extends BaseFragment {

    private final List<Group> groups = new ArrayList<Group>();
    private ArrayAdapter<String> adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: a loaded list [A, B] shows the names A and B, and tapping position 1
                // opens B. Before the load ends both are empty, so there is no row to tap.
                AppLauncher.openGroup(getActivity(), groups.get(position));
            }
        });
        loadGroups();
        return listView;
    }

    private void loadGroups() {
        final String url = ApiUrls.buildUrl("groupMarket", "uid", ApiUrls.getUid(getContext()));
        // A plain thread not bound to the fragment's lifecycle; the isFinishing checks below are
        // what keep it from touching a screen that has ended.
        new Thread() {
            @Override
            public void run() {
                String body = FileDownloader.getString(url);
                TDataList<Group> result = body == null ? null
                        : JsonParser.getInstance().<TDataList<Group>>fromJson(body, TDataList.getType(Group.class));
                // Any failure (no body, a result other than 1, no data or no list) returns
                // silently. The list stays as it was, with no message and no retry.
                if (result == null || result.getResult() != 1 || result.getData() == null
                        || result.getData().getList() == null || isFinishing()) {
                    return;
                }
                final List<Group> list = result.getData().getList();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the screen may have ended between posting this and
                        // it running.
                        if (isFinishing()) {
                            return;
                        }
                        groups.clear();
                        groups.addAll(list);
                        adapter.clear();
                        for (Group group : list) {
                            adapter.add(group.getName());
                        }
                    }
                });
            }
        }.start();
    }
}

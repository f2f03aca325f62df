/*
 * Loads one user's shared notes from the server and shows their titles in a plain text list. The
 * fragment arguments supply the screen title and the "puid" and "tag" query values for the
 * getUserNotes URL. A DataListLoader fetches NoteInfo items from that URL. When the load finishes,
 * each item's title is appended to the adapter, the loading view is hidden, and the no-data tip
 * appears if nothing was added.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.common.DataListLoaderFragment;
import com.elnoren.mobile.note.NoteInfo;
import com.gartetor.loader.DataListLoader;
import com.gartetor.to.TDataList;

/**
 * The notes and topics a user shared (arguments "puid", "tag", "title", "aboutUserName"), as the
 * server lists them.
 */
public class UserNoteTopicFragment extends DataListLoaderFragment {

    /**
     * Holds titles only, so a row carries no reference back to its NoteInfo.
     */
    private ArrayAdapter<String> adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment must be created with arguments; getArguments would otherwise return null
        // and the next line would throw.
        Bundle args = getArguments();
        titleBar.tvMainTitle.setText(args.getString("title"));
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        Bundle loaderArgs = new Bundle();
        loaderArgs.putString("url", ApiUrls.buildUrl("getUserNotes", "puid", args.getString("puid"),
                "tag", args.getString("tag")));
        loadingView.setVisibility(View.VISIBLE);
        // Loader id 0. If a loader with this id already exists, initLoader reuses it and hands its
        // data to the new callbacks. That works here because the adapter was just rebuilt empty.
        LoaderManager.getInstance(this).initLoader(0, loaderArgs, new LoaderManager.LoaderCallbacks<TDataList<NoteInfo>>() {
            @NonNull
            @Override
            public Loader<TDataList<NoteInfo>> onCreateLoader(int id, Bundle args) {
                return new DataListLoader<NoteInfo>(getActivity(), args, NoteInfo.class, false);
            }

            @Override
            public void onLoadFinished(@NonNull Loader<TDataList<NoteInfo>> loader, TDataList<NoteInfo> data) {
                loadingView.setVisibility(View.GONE);
                // A result code other than 1, a null body or a null data field adds nothing.
                if (data != null && data.getResult() == 1 && data.getData() != null) {
                    for (NoteInfo note : data.getData().getList()) {
                        adapter.add(note.getTitle());
                    }
                }
                // The tip appears whenever no titles were added, which covers failures as well as
                // a genuinely empty list.
                noDataTipView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onLoaderReset(@NonNull Loader<TDataList<NoteInfo>> loader) {
            }
        });
    }
}

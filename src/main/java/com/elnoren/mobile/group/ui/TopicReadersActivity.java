/*
 * Loads the readers of one topic in the background through a loader and shows their names in a
 * plain list. onCreate wires up the list, its empty view and a progress view, then starts the
 * load. When the loader finishes, onReadersLoaded hides the progress view and refills the adapter.
 * It then sets the empty text to either the server's error message or the no-readers text. A
 * subclass can point the screen at another readers list by overriding getReadersUrl.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppBaseActivity;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.gartetor.loader.TDataParser;
import com.gartetor.to.TDataList;
import com.gartetor.util.FileDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * The people who read a topic (extra "topicId"), by name; extra "readCount" goes in the title.
 * Opened from the reader count of the creator's own feed items.
 */
public class TopicReadersActivity extends AppBaseActivity {

    private static final int LOADER_READERS = 1;

    private ArrayAdapter<String> adapter;
    private View loadingView;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_notice_readers);
        // The count is appended to the label as is; with no "readCount" extra it reads 0.
        setTitle(getString(R.string.topiclist_code_Read) + getIntent().getIntExtra("readCount", 0));
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = (ListView) findViewById(R.id.lv_readers);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        loadingView = findViewById(R.id.pb_loading);
        // An empty adapter makes the list show this view, so the empty text set after loading is
        // what the user sees when nothing is listed.
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        loadReaders();
    }

    /** The readers list URL of the item this screen shows. */
    protected String getReadersUrl() {
        return ApiUrls.getTopicReadersUrl(this, getIntent().getStringExtra("topicId"));
    }

    private void loadReaders() {
        // Final local, so the background loader reads a URL computed once on the main thread.
        final String url = getReadersUrl();
        loadingView.setVisibility(View.VISIBLE);
        // restartLoader drops any earlier loader with this id and starts a new one, so each call
        // fetches again instead of reusing a finished result.
        LoaderManager.getInstance(this).restartLoader(LOADER_READERS, null, new LoaderManager.LoaderCallbacks<TDataList<ContactPersonInfo>>() {
            @NonNull
            @Override
            public Loader<TDataList<ContactPersonInfo>> onCreateLoader(int id, Bundle args) {
                return new AsyncTaskLoader<TDataList<ContactPersonInfo>>(TopicReadersActivity.this) {
                    @Override
                    protected void onStartLoading() {
                        // AsyncTaskLoader does not load by itself when started; forceLoad is what
                        // makes loadInBackground run.
                        forceLoad();
                    }

                    @Override
                    public TDataList<ContactPersonInfo> loadInBackground() {
                        // Runs off the main thread: both the download and the parsing happen here.
                        return TDataParser.parseDataList(FileDownloader.getString(url), ContactPersonInfo.class);
                    }
                };
            }

            @Override
            public void onLoadFinished(@NonNull Loader<TDataList<ContactPersonInfo>> loader, TDataList<ContactPersonInfo> data) {
                onReadersLoaded(data);
            }

            @Override
            public void onLoaderReset(@NonNull Loader<TDataList<ContactPersonInfo>> loader) {
            }
        });
    }

    private void onReadersLoaded(TDataList<ContactPersonInfo> data) {
        loadingView.setVisibility(View.GONE);
        adapter.clear();
        // Failure means a result other than 1 or no data block; the adapter is already cleared, so
        // the empty view shows the error message.
        if (data.getResult() != 1 || data.getData() == null) {
            emptyView.setText(data.getErrorMsg());
            return;
        }
        List<ContactPersonInfo> persons = data.getData().getList();
        if (persons != null) {
            for (ContactPersonInfo person : persons) {
                adapter.add(person.getName());
            }
        }
        // Seen only when the list came back with no names.
        emptyView.setText(R.string.notice_readers_empty);
    }
}

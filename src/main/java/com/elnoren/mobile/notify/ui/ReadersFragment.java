package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseGroupSearchActivity;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.search.SearchCallback;
import com.elnoren.mobile.search.SearchFragment;
import com.gartetor.loader.TDataParser;
import com.gartetor.to.TDataList;
import com.gartetor.util.FileDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * The receivers of a notice who read it (argument "read" true) or not, by name. In
 * NoticeReadersActivity it sets the tab counts; on a search screen it lists the matches of the
 * keyword.
 */
public class ReadersFragment extends Fragment implements SearchFragment {

    private static final int LOADER_READERS = 1;

    private NoticeInfo notice;
    private boolean read;
    private String keyword = "";
    private ArrayAdapter<String> adapter;
    private View loadingView;
    private TextView emptyView;
    private SearchCallback searchListener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notice_readers, container, false);
        notice = getArguments().getParcelable("notice");
        read = getArguments().getBoolean("read");
        adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = (ListView) view.findViewById(R.id.lv_readers);
        emptyView = (TextView) view.findViewById(R.id.tv_empty);
        loadingView = view.findViewById(R.id.pb_loading);
        listView.setEmptyView(emptyView);
        if (!(getActivity() instanceof BaseGroupSearchActivity)) {
            // Off a search screen, the first row opens the search of these receivers: the unread
            // ones of the reminder screen, the readers of a notice to all (source type 10000,
            // one tab, no addressed receivers), or the read/unread receivers.
            final Class<?> searchScreen = getActivity() instanceof NoticeUnreadActivity ? NoticeUnReadersSearchActivity.class
                    : notice.getSourceType() == 10000 ? NoticeOtherReadersSearchActivity.class : NoticeReadersSearchActivity.class;
            TextView searchRow = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, listView, false);
            searchRow.setText(R.string.search_bar_hint);
            searchRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), searchScreen);
                    intent.putExtra("notice", notice);
                    intent.putExtra("read", read);
                    startActivity(intent);
                }
            });
            listView.addHeaderView(searchRow);
        }
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadReaders();
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        if (adapter != null) {
            loadReaders();
        }
    }

    @Override
    public void setSearchListener(SearchCallback listener) {
        searchListener = listener;
    }

    private void loadReaders() {
        final String url = ApiUrls.getNoticeReadersUrl(getContext(), notice.getId(), read ? 1 : 0, keyword);
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setText("");
        LoaderManager.getInstance(this).restartLoader(LOADER_READERS, null, new LoaderManager.LoaderCallbacks<TDataList<ContactPersonInfo>>() {
            @NonNull
            @Override
            public Loader<TDataList<ContactPersonInfo>> onCreateLoader(int id, Bundle args) {
                return new AsyncTaskLoader<TDataList<ContactPersonInfo>>(getContext()) {
                    @Override
                    protected void onStartLoading() {
                        forceLoad();
                    }

                    @Override
                    public TDataList<ContactPersonInfo> loadInBackground() {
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
        emptyView.setText(R.string.notice_readers_empty);
        if (getActivity() instanceof NoticeReadersActivity) {
            int count = data.getData().getAllCount();
            if (read) {
                ((NoticeReadersActivity) getActivity()).setReadCount(count);
            } else {
                ((NoticeReadersActivity) getActivity()).setUnreadCount(count);
            }
        }
        if (searchListener != null) {
            searchListener.onRefresh();
        }
    }
}

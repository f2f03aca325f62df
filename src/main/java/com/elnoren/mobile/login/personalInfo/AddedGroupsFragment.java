package com.elnoren.mobile.login.personalInfo;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.common.DataListLoaderFragment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.loader.DataListLoader;
import com.gartetor.to.TDataList;

/**
 * The groups a user joined (arguments "userInfo" and "title"), as the server lists them.
 */
public class AddedGroupsFragment extends DataListLoaderFragment {

    private ArrayAdapter<String> adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        UserInfo userInfo = (UserInfo) args.getSerializable("userInfo");
        titleBar.tvMainTitle.setText(args.getString("title"));
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        Bundle loaderArgs = new Bundle();
        loaderArgs.putString("url", ApiUrls.buildUrl("getUserGroups", "puid", userInfo.getPuid()));
        loadingView.setVisibility(View.VISIBLE);
        LoaderManager.getInstance(this).initLoader(0, loaderArgs, new LoaderManager.LoaderCallbacks<TDataList<Group>>() {
            @NonNull
            @Override
            public Loader<TDataList<Group>> onCreateLoader(int id, Bundle args) {
                return new DataListLoader<Group>(getActivity(), args, Group.class, false);
            }

            @Override
            public void onLoadFinished(@NonNull Loader<TDataList<Group>> loader, TDataList<Group> data) {
                loadingView.setVisibility(View.GONE);
                if (data != null && data.getResult() == 1 && data.getData() != null) {
                    for (Group group : data.getData().getList()) {
                        adapter.add(group.getName());
                    }
                }
                noDataTipView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onLoaderReset(@NonNull Loader<TDataList<Group>> loader) {
            }
        });
    }
}

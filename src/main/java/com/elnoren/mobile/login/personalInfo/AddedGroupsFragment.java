/*
 * Lists a user's groups through PersonInfoListFragment's hooks. onPrepareList reads the user from
 * the arguments, decides whether the list is the current user's own, and builds the adapter. Each
 * onLoadMore fetches the next page with a loader and appends it to groups, the list that the
 * adapter reads. A row's button hands its group to loadGroupInfo on the own list or to joinGroup
 * otherwise. onGroupUpdated drops a group from the list, and onGroupApplied only redraws it.
 */
package com.elnoren.mobile.login.personalInfo;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.loader.DataListLoader;
import com.gartetor.to.TDataList;
import com.gartetor.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups a user joined (arguments "userInfo" and "title"), page by page as the server lists
 * them. On the user's own list a row quits (or, for its owner, dismisses) the group; on another
 * user's list it joins or applies to join.
 */
public class AddedGroupsFragment extends PersonInfoListFragment {

    /**
     * One loader id serves every page; the loader is torn down and created again for each request.
     */
    private static final int LOADER_GROUPS = 64004;
    private final List<Group> groups = new ArrayList<>();
    private UserInfo userInfo;
    /**
     * True when the listed user is the current user; it decides both the button's text and what a
     * tap does.
     */
    private boolean own;
    /**
     * The last page requested. It starts at 0, so the first onLoadMore asks for page 1.
     */
    private int page;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // getArguments() must be set; a fragment created without arguments fails here.
        titleView.setText(getArguments().getString("title"));
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void onPrepareList() {
        userInfo = (UserInfo) getArguments().getSerializable("userInfo");
        // getCurrentUser() is dereferenced, so this list needs a signed-in user.
        own = StringUtils2.isEqual(userInfo.getPuid(), LoginManager.getInstance(activity).getCurrentUser().getPuid());
        adapter = new PersonInfoAdapter() {
            @Override
            protected int getDataCount() {
                return groups.size();
            }

            @Override
            protected RecyclerView.ViewHolder onCreateDataHolder(ViewGroup parent, int viewType) {
                // Rows are built in code: a name that takes the remaining width (width 0, weight
                // 1), then one button. onBindDataHolder finds them as children 0 and 1, so that
                // order must stay.
                LinearLayout row = new LinearLayout(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                TextView name = new TextView(parent.getContext());
                row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                row.addView(new Button(parent.getContext()));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            protected void onBindDataHolder(RecyclerView.ViewHolder holder, int position) {
                final Group group = groups.get(position);
                ViewGroup row = (ViewGroup) holder.itemView;
                ((TextView) row.getChildAt(0)).setText(group.getName());
                Button action = (Button) row.getChildAt(1);
                // Another user's list always shows 加入. On the own list, a group whose groupAuth
                // has dismiss 1 shows 解散, and any other group, including one with a null
                // groupAuth, shows 退出.
                action.setText(!own ? "加入" : group.getGroupAuth() != null && group.getGroupAuth().getDismiss() == 1 ? "解散" : "退出");
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (own) {
                            loadGroupInfo(group);
                        } else {
                            joinGroup(group);
                        }
                    }
                });
            }
        };
    }

    @Override
    protected void onLoadMore() {
        // The page number rises before the request is sent, so a page whose load fails is not
        // asked for again by the next call.
        page++;
        Bundle args = new Bundle();
        args.putString("url", ApiUrls.buildUrl("getUserGroups", "puid", userInfo.getPuid(), "page", page, "pageSize", PAGE_SIZE));
        // Destroying the loader first makes initLoader build a new one with the new url.
        // initLoader on a live id would keep the old loader and its old arguments.
        loaderManager.destroyLoader(LOADER_GROUPS);
        loaderManager.initLoader(LOADER_GROUPS, args, new LoaderManager.LoaderCallbacks<TDataList<Group>>() {
            @NonNull
            @Override
            public Loader<TDataList<Group>> onCreateLoader(int id, Bundle args) {
                return new DataListLoader<Group>(activity, args, Group.class, false);
            }

            @Override
            public void onLoadFinished(@NonNull Loader<TDataList<Group>> loader, TDataList<Group> data) {
                // A failed answer, a null one, or one without data counts as no list: nothing is
                // added and the footer shows no more.
                List<Group> list = data != null && data.getResult() == 1 && data.getData() != null ? data.getData().getList() : null;
                if (list != null) {
                    groups.addAll(list);
                }
                // A full page keeps load-more even when it is the last one, which costs one more
                // request that comes back short or empty.
                if (list == null || list.size() < PAGE_SIZE) {
                    loadMoreFooter.showNoMore();
                } else {
                    loadMoreFooter.showLoadMore();
                }
                adapter.notifyDataSetChanged();
                emptyTipView.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onLoaderReset(@NonNull Loader<TDataList<Group>> loader) {
            }
        });
    }

    @Override
    protected void onGroupUpdated(Group group) {
        // Removes the first group equal to the given one. With no match the list stays as it is
        // and only redraws.
        groups.remove(group);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onGroupApplied(Group group) {
        adapter.notifyDataSetChanged();
    }
}

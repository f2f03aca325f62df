/*
 * Shows a list of person entries in a RecyclerView with a load-more footer, and sends group
 * dismiss, quit and join requests. Subclasses supply the adapter in onPrepareList and fill pages
 * in onLoadMore, which the footer's listener calls. After the view is created, startLoading makes
 * the first request through the footer. Group requests run through the LoaderManager under fixed
 * IDs. GroupLoaderCallbacks destroys the finished loader, hides the loading overlay and routes the
 * Result by loader ID to onInfoResult or onApplyResult. Those handlers update GroupManager and
 * then call the onGroupUpdated or onGroupApplied hooks.
 */
package com.elnoren.mobile.login.personalInfo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupApplyDialog;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TData;
import com.gartetor.ui.DividerItemDecoration;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;
import com.elnoren.mobile.app.LoadMoreFooter;

public class PersonInfoListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * handleLoadResult switches on these IDs to pick the result handler, because both requests
     * share the one callbacks class.
     */
    private static final int LOADER_GROUP_INFO = 64005;
    private static final int LOADER_GROUP_APPLY = 64006;
    private static final int LOADER_ID_RESERVED = 64007;

    protected static final int PAGE_SIZE = 20;

    protected View loadingView;

    protected Activity activity;
    protected LoaderManager loaderManager;
    /**
     * Never created here: onPrepareList must assign it, since setupList calls adapter.setFooter
     * right after that hook.
     */
    protected PersonInfoAdapter adapter;
    protected LoadMoreFooter loadMoreFooter;

    protected RecyclerView listView;
    protected TextView emptyTipView;
    protected TextView titleView;
    private Button leftButton;
    private View rootView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Kept for handleLoadResult, which runs inside the callbacks class. The other methods call
        // getLoaderManager() directly.
        loaderManager = getLoaderManager();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_personinfo_list, null);
        initViews(rootView);
        setupList();
        return rootView;
    }

    private void initViews(View root) {
        leftButton = (Button) root.findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        titleView = (TextView) root.findViewById(R.id.tvTitle);
        loadingView = root.findViewById(R.id.viewLoading);

        listView = (RecyclerView) root.findViewById(R.id.rvList);
        emptyTipView = (TextView) root.findViewById(R.id.tvNoDataTip);

        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Fires only once scrolling stops. For example, with 20 rows plus the footer,
                // getItemCount() is 21, so reaching position 20 asks the footer for the next page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                    if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                        loadMoreFooter.loadMore();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Runs on every scroll step, so the footer's enabled state follows how much of the
                // list fits on screen.
                maybeLoadMore();
            }
        });
        listView.addItemDecoration(new DividerItemDecoration(
                activity, 0, 1,
                ContextCompat.getDrawable(activity, R.drawable.list_divider_line_style_70dp)));
        leftButton.setOnClickListener(this);
    }

    private void maybeLoadMore() {
        // Acts only while the footer reports status 2; in any other status the enabled flag is
        // left as it is.
        if (loadMoreFooter.getStatus() == 2) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) listView.getLayoutManager();
            int lastVisiblePos = layoutManager.findLastVisibleItemPosition();
            int firstVisiblePos = layoutManager.findFirstVisibleItemPosition();

            // Only allow loading more when the content does not fit on one screen
            if (listView.getAdapter().getItemCount() - adapter.getFooterCount() > lastVisiblePos - firstVisiblePos) {
                // Example: with 20 data rows and positions 0 to 9 visible, 20 > 9 enables loading.
                // With 5 rows plus the footer all visible (positions 0 to 5), 5 > 5 is false, so
                // loading is disabled.
                loadMoreFooter.setLoadEnable(true);
                loadMoreFooter.showLoadMore();
            } else {
                loadMoreFooter.setLoadEnable(false);
            }
        }
    }

    private void setupList() {
        // Must run before the footer is attached, because it is the only place where the adapter
        // gets assigned.
        onPrepareList();

        loadMoreFooter = new LoadMoreFooter(getActivity());
        loadMoreFooter.setOnLoadMoreListener(new LoadMoreFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                PersonInfoListFragment.this.onLoadMore();
            }
        });
        // Starts disabled so nothing loads before the view exists; startLoading switches it on.
        loadMoreFooter.setLoadEnable(false);
        adapter.setFooter(loadMoreFooter);

        listView.setAdapter(adapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startLoading();
    }

    protected void startLoading() {
        // Enabled first because setupList left the footer disabled.
        loadMoreFooter.setLoadEnable(true);
        loadMoreFooter.loadMore();
    }

    @Override
    public void onClick(View v) {
        // The left button is shown in initViews and works as a back button that closes the hosting
        // activity.
        if (v == leftButton) {
            activity.finish();
        }
    }

    protected void onPrepareList() {

    }

    /**
     * Sends a dismiss or a quit request for the group, chosen by its dismiss flag. On status 1,
     * onInfoResult removes the group from GroupManager.
     */
    protected void loadGroupInfo(Group group) {
        UserInfo person = LoginManager.getInstance(getActivity()).getCurrentUser();

        // initLoader reuses any loader that already exists under this ID. Destroying it first
        // makes the new URL take effect instead of returning the previous result.
        getLoaderManager().destroyLoader(LOADER_GROUP_INFO);
        Bundle args = new Bundle();
        String url;
        // A dismiss flag of 1 builds the dismiss URL from the user's puid. Any other value builds
        // the quit URL from the user's id.
        if (group.getGroupAuth().getDismiss() == 1) {
            url = ApiUrls.getDismissGroupUrl(person.getPuid(), group.getId());
        } else {
            url = ApiUrls.getQuitGroupUrl(person.getId(), group.getId());
        }
        args.putString("apiUrl", url);
        getLoaderManager().initLoader(LOADER_GROUP_INFO, args,
                new GroupLoaderCallbacks(group));
        // A transparent overlay blocks the list until handleLoadResult hides it.
        loadingView.setBackgroundColor(Color.TRANSPARENT);
        loadingView.setVisibility(View.VISIBLE);
    }

    protected void joinGroup(Group group) {
        // Groups with isCheck 1 go through the apply dialog. All others get a direct join request
        // under LOADER_GROUP_APPLY.
        if (group.getIsCheck() == 1) {
            showApplyDialog(group);
        } else {
            getLoaderManager().destroyLoader(LOADER_GROUP_APPLY);
            Bundle args = new Bundle();
            args.putString("apiUrl", ApiUrls.getJoinGroupUrl(ApiUrls.getUid(getActivity()), group.getId()));
            getLoaderManager().initLoader(LOADER_GROUP_APPLY, args,
                    new GroupLoaderCallbacks(group));
            loadingView.setBackgroundColor(Color.TRANSPARENT);
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    protected void showApplyDialog(Group group) {
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        GroupApplyDialog dialog = GroupApplyDialog.newInstance(args);
        dialog.setCallback(new GroupApplyDialog.GroupApplyCallback() {
            @Override
            public void onApplyStart() {
            }

            @Override
            public void onApplyEnd() {
            }

            @Override
            public void onApplyData(TData<String> data) {
            }

            @Override
            public void onApplyFailed(String s) {
                // Falls back to a fixed failure text when the dialog gives no message.
                if (StringUtils2.isEmpty(s)) {
                    s = "请求发送失败";
                }
                ToastUtils2.showToast(getActivity(), s);
            }

            @Override
            public void onApplySuccess(Group group, String s) {
                // Clears isCheck on the group the dialog passes back and redraws the list, so the
                // row no longer asks for an application.
                group.setIsCheck(0);
                adapter.notifyDataSetChanged();
                if (StringUtils2.isEmpty(s)) {
                    s = "您的申请已发送成功";
                }
                ToastUtils2.showToast(getActivity(), s);
            }
        });
        dialog.show(getFragmentManager(), "tag");
    }

    protected void onLoadMore() {

    }

    private void onApplyResult(Result result, Group groupToApply) {
        // Status 1 counts as success: it refreshes the group list and then calls the subclass
        // hook. The server message is shown in both cases.
        if (result.getStatus() == 1) {
            GroupManager.getInstance(getActivity()).loadGroups(getActivity(), GroupManager.LoadMode.REFRESH);
            onGroupApplied(groupToApply);
        }
        ToastUtils2.showMessage(getActivity(), result.getMessage());
    }

    protected void onGroupApplied(Group applyGroup) {

    }

    private void onInfoResult(Result result, Group group) {
        if (result.getStatus() == 1) {
            // On success the group is removed locally before the subclass hook runs, so the hook
            // sees the updated GroupManager state.
            GroupManager.getInstance(getActivity()).removeGroup(getActivity(),
                    group);

            onGroupUpdated(group);
        }
        ToastUtils2.showMessage(getActivity(), result.getMessage());
    }

    protected void onGroupUpdated(Group group) {

    }

    /**
     * Holds the group for one request, so the result handlers know which group the response
     * belongs to.
     */
    private class GroupLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        private Group group;

        public GroupLoaderCallbacks(Group group) {
            this.group = group;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // DataLoader takes the args Bundle, which carries the request under the key "apiUrl".
            DataLoader loader = new DataLoader(activity, args);
            loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                @Override
                public void onCompleteInBackground(Context context, int loaderId, Result data) {
                    // DataParser.parseResultStatus processes the Result in this completion
                    // callback. The handlers below then branch on getStatus() == 1.
                    DataParser.parseResultStatus(context, data);
                }
            });
            return loader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleLoadResult(loader, (Result) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        public void handleLoadResult(Loader<Result> loader, Result result) {
            // Destroyed straight away so the Result is handled only once, and a later request
            // under the same ID starts a new load.
            loaderManager.destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);

            // Unknown IDs are ignored; the overlay is still hidden above.
            switch (loader.getId()) {
                case LOADER_GROUP_INFO:
                    onInfoResult(result, group);
                    break;
                case LOADER_GROUP_APPLY:
                    onApplyResult(result, group);
                    break;
                default:
                    break;
            }
        }
    }
}

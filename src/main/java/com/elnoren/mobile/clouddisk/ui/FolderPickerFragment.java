/*
 * Lets the user pick a cloud-disk folder, either to hand that folder back to the calling activity
 * or to move or copy a list of items into it. Each level of the folder tree is its own instance:
 * opening a subfolder pushes a new instance with the same arguments and a different current
 * folder. When no token arrives in the arguments, one is fetched first, and only then does the
 * first page get listed. Paging, pull-to-load and the initial load all go through loadMoreListener
 * into loadFiles and handleListResponse, which append into the shared files list. Selection state
 * lives in the containing CloudSelectionFragment, not here.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.app.Activity;
import androidx.lifecycle.Observer;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment3;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.clouddisk.CloudDiskSelection;
import com.elnoren.mobile.clouddisk.CloudFolderChooser;
import com.elnoren.mobile.clouddisk.api.CloudApi;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.CloudListResponse;
import com.elnoren.mobile.clouddisk.bean.UserToken;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.network.ApiClientFactory;
import com.elnoren.network.Resource2;
import com.elnoren.network.retrofit.ResponseConverter;
import com.gartetor.common.JsonParser;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.SwipeBackLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

public class FolderPickerFragment extends BaseFragment3 {
    /**
     * Request code passed to startActivityForResult when opening the folder editor;
     * onActivityResult only reacts to this code with RESULT_OK.
     */
    private static final int REQUEST_CREATE_FOLDER = 20881;
    private static final int REQUEST_CODE_ALT = 16786;
    /**
     * Page size sent to the list endpoints; handleListResponse treats a page with fewer than 500
     * entries as the last one.
     */
    private static final int PAGE_SIZE = 500;
    private Button backButton;
    private TextView titleView;
    private Button createFolderButton;
    private SwipeMenuRecyclerView recyclerView;
    private FileAdapter fileAdapter;
    private TextView noDataTip;

    /**
     * Backing rows for the list, handed to FileAdapter at construction; every change here is
     * followed by notifyDataSetChanged.
     */
    private List<CloudDiskFile1> files = new ArrayList<>();
    /**
     * Built entry for the top level, created once from the first top-level response and placed at
     * index 0 of files.
     */
    private CloudDiskFile1 rootFolder;
    /**
     * Folder currently shown; null means this instance is the top level, which changes root-entry
     * handling, insert position, swipe-back and the empty text.
     */
    private CloudDiskFile1 folder;
    private Button extraButton;
    private SwipeBackLayout swipeBackLayout;
    /**
     * Items being moved or copied; their ids are joined for the transfer calls and checked to
     * block dropping an item into itself.
     */
    private List<CloudDiskFile1> moveList = new ArrayList<>();
    private Handler handler = new Handler();
    private View loadingView;
    private int cloudType = CloudFragment.CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal();
    private String token;
    private View reloadView;
    /**
     * Page to request next; it starts at 1, returns to 1 on refresh and only advances after a full
     * page.
     */
    private int pageNo = 1;
    private LoadMoreFooter loadMoreFooter;
    private CloudDiskFile1 parentFile;
    private UserInfo currentUser;
    /**
     * Picker mode read from the arguments; 32919 and 32920 return the clicked folder, and other
     * values transfer moveList.
     */
    private int mode;

    /**
     * Single entry point for loading the next page; it is also called directly for the first load,
     * where pageNo is still 1.
     */
    private SwipeMenuRecyclerView.LoadMoreListener loadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadMoreFooter.reset();
            loadFiles(false);
        }
    };


    /**
     * Reads the arguments before initViews so the title can depend on mode, then starts loading
     * and wraps the layout in a SwipeBackLayout. If the arguments are missing, the field defaults
     * stay, so cloudType remains the unit cloud and mode stays 0.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.fragment_cloud_folder, container, false);
        currentUser = LoginManager.getInstance(getContext()).getCurrentUser();
        if (args != null) {
            moveList = args.getParcelableArrayList("moveList");
            folder = (CloudDiskFile1) args.getParcelable("folder");
            parentFile = (CloudDiskFile1) args.getParcelable("parentItem");
            mode = args.getInt("mode", 32921);
            token = args.getString("token");
            // A missing type falls back to the personal cloud here, unlike the field default.
            cloudType = args.getInt("yunPanType", CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());
        }
        initViews(view);
        // Without a token the first page cannot be listed, so loading is deferred to fetchToken's
        // success callback.
        if (StringUtils2.isEmpty(token)) {
            fetchToken();
        } else if (null != loadMoreListener) {
            loadMoreListener.onLoadMore();
        }
        // The swipe layout must exist before onActivityCreated, which disables its gesture at the
        // top level.
        swipeBackLayout = new SwipeBackLayout(getContext());
        swipeBackLayout.init();
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                getActivity().onBackPressed();
            }
        });
        return swipeBackLayout.wrap(view);
    }

    /**
     * Requests a token and parses the raw body as a UserToken through JsonParser. The observer is
     * bound to this fragment's lifecycle, and on success with data it stores the token and starts
     * the first page load. Loading and error states change nothing, so a failed fetch leaves the
     * list empty.
     */
    private void fetchToken() {
        ApiClientFactory.createBuilder().addConverter(new ResponseConverter() {
            @Override
            public Object convert(ResponseBody responseBody) throws IOException {
                return parseBody(responseBody);
            }

            public UserToken parseBody(ResponseBody responseBody) throws IOException {
                String responseBodyStr = responseBody.string();
                return parseToken(responseBodyStr);
            }
        })
                .baseUrl("https://pan.example/")
                .create(CloudApi.class)
                .validateToken()
                .observe(this, new Observer<Resource2<UserToken>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<UserToken> userToken) {
                        handleResult(userToken);
                    }

                    private void handleResult(@Nullable Resource2<UserToken> resource) {
                        if (!resource.isLoading()) {
                            if (resource.isSuccess()) {
                                if (resource.data != null) {
                                    token = resource.data.get_token();
                                    if (null != loadMoreListener) {
                                        loadMoreListener.onLoadMore();
                                    }
                                }
                            } else if (resource.isError()) {
                            }
                        }
                    }
                });
    }

    private UserToken parseToken(String json) {
        return JsonParser.getInstance().fromJson(json, UserToken.class);
    }

    /**
     * Lists one page of subfolders for the unit cloud under the current folder, or under an empty
     * parent id at the top level. The page number is captured before the call so that a later
     * change to pageNo does not alter this request.
     */
    private void loadUnitFiles(boolean isRefresh) {
        if (isRefresh) {
            pageNo = 1;
        }

        final int page = pageNo;

        final String parentId = null == folder ? "" : folder.getResid();
        ApiClientFactory.createBuilder().addConverter(new ResponseConverter() {
            @Override
            public Object convert(ResponseBody responseBody) throws IOException {
                return parseBody(responseBody);
            }

            public CloudListResponse parseBody(ResponseBody responseBody) throws IOException {
                String responseBodyStr = responseBody.string();
                return parseListResponse(responseBodyStr);
            }
        })
                .baseUrl("https://pan.example/")
                .create(CloudApi.class)
                .listDirectories(currentUser.getPuid(), parentId, page, PAGE_SIZE, token)
                .observe(this, new Observer<Resource2<CloudListResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudListResponse> cloudDiskFileListResource) {
                        handleResult(cloudDiskFileListResource);
                    }

                    private void handleResult(@Nullable Resource2<CloudListResponse> resource) {
                        if (resource.isLoading()) {

                            // The full-screen spinner is shown only for the first page; later
                            // pages rely on the load-more footer.
                            if (pageNo == 1) loadingView.setVisibility(View.VISIBLE);
                            else loadingView.setVisibility(View.GONE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);

                            if (resource.data != null) {
                                handleListResponse(resource.data);
                            }
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Same flow as loadUnitFiles but for the personal cloud, using the listDirs endpoint instead
     * of listDirectories.
     */
    private void loadPersonalFiles(boolean isRefresh) {
        if (isRefresh) {
            pageNo = 1;
        }

        final int page = pageNo;

        final String parentId = null == folder ? "" : folder.getResid();
        ApiClientFactory.createBuilder().addConverter(new ResponseConverter() {
            @Override
            public Object convert(ResponseBody responseBody) throws IOException {
                return parseBody(responseBody);
            }

            public CloudListResponse parseBody(ResponseBody responseBody) throws IOException {
                String responseBodyStr = responseBody.string();
                return parseListResponse(responseBodyStr);
            }
        })
                .baseUrl("https://pan.example/")
                .create(CloudApi.class)
                .listDirs(currentUser.getPuid(), parentId, page, PAGE_SIZE, token)
                .observe(this, new Observer<Resource2<CloudListResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudListResponse> cloudDiskFileListResource) {
                        handleResult(cloudDiskFileListResource);
                    }

                    private void handleResult(@Nullable Resource2<CloudListResponse> resource) {
                        if (resource.isLoading()) {

                            if (pageNo == 1) loadingView.setVisibility(View.VISIBLE);
                            else loadingView.setVisibility(View.GONE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);

                            if (resource.data != null) {
                                handleListResponse(resource.data);
                            }
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Merges one page into files. A false result shows the reload view, whose click calls
     * loadFiles(true). On success, page 1 clears the list, and the top level gets a root entry
     * built from the response's current directory. A full page bumps pageNo and tells the footer
     * more data exists: for example 500 entries on page 1 set pageNo to 2, while 120 entries end
     * paging. Exceptions are printed and swallowed, so a malformed response leaves the list as it
     * was.
     */
    private void handleListResponse(CloudListResponse response) {
        try {
            if (response.getResult()) {
                reloadView.setVisibility(View.GONE);
                if (pageNo == 1) {
                    files.clear();
                }
                // The root entry is created only while rootFolder is still null, so it is added
                // with the first top-level page.
                if (null == folder && null == rootFolder) {
                    createRootFolder(response.getCurDir());
                    files.add(rootFolder);
                }
                List<CloudDiskFile1> data = response.getData();
                if (data.size() < 500) {
                    recyclerView.loadMoreFinish(false, false);
                    loadMoreFooter.setLoadState(false, false);
                } else {
                    pageNo += 1;
                    recyclerView.loadMoreFinish(false, true);
                    loadMoreFooter.setLoadState(false, true);
                }
                // Deduplication must run before addAll, because it checks the incoming page
                // against entries already in files.
                filterDuplicates(data);
                files.addAll(data);
                fileAdapter.notifyDataSetChanged();
                updateEmptyView();
            } else {
                reloadView.setVisibility(View.VISIBLE);
                reloadView.setOnClickListener(clickListener);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes from the incoming page every entry whose resid already exists in files, so
     * overlapping pages do not show an entry twice. As a side step, each incoming folder inherits
     * the current folder's share info when a current folder exists. The check scans files once per
     * entry, so the cost grows with page size times list size.
     */
    private void filterDuplicates(List<CloudDiskFile1> list) {
        Iterator<CloudDiskFile1> iterator = list.iterator();
        while (iterator.hasNext()) {
            CloudDiskFile1 newFile = iterator.next();
            if (!newFile.isIsfile() && null != folder) {
                newFile.setShareInfo(folder.getShareInfo());
            }
            for (CloudDiskFile1 file : files) {
                if (StringUtils2.equals(file.getResid(), newFile.getResid())) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    private CloudListResponse parseListResponse(String json) {
        return JsonParser.getInstance().fromJson(json, CloudListResponse.class);
    }

    /**
     * Arguments are the same keys onCreateView reads: moveList, folder, parentItem, mode, token
     * and yunPanType.
     */
    public static Fragment newInstance(Bundle args) {
        Fragment fragment = new FolderPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Binds the header, status views and list; the title comes from the save_to string for mode
     * 32919 and from move_to otherwise. initLoadMore runs before the scroll listener can fire,
     * because checkLoadMore reads loadMoreFooter.
     */
    private void initViews(View view) {
        backButton = view.findViewById(R.id.btnLeft);
        extraButton = view.findViewById(R.id.btnLeft2);
        backButton.setOnClickListener(clickListener);
        createFolderButton = view.findViewById(R.id.btnRight);
        createFolderButton.setVisibility(View.VISIBLE);
        createFolderButton.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.create_folder, 0, 0, 0);
        createFolderButton.setOnClickListener(clickListener);
        titleView = view.findViewById(R.id.tvTitle);
        // Depends on mode being read from the arguments before this method runs.
        if (mode == 32919) {
            titleView.setText(getContext().getResources().getString(R.string.save_to));
        } else {
            titleView.setText(getContext().getResources().getString(R.string.move_to));
        }
        loadingView = view.findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);
        reloadView = view.findViewById(R.id.reload_view);
        reloadView.setVisibility(View.GONE);
        noDataTip = (TextView) view.findViewById(R.id.no_data_tip);
        noDataTip.setVisibility(View.GONE);
        recyclerView = (SwipeMenuRecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        initLoadMore();
        recyclerView.setSwipeItemClickListener(itemClickListener);
        // Each scroll-state change re-checks whether the footer should show its loading state.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                checkLoadMore();
            }
        });
        fileAdapter = new FileAdapter(getContext(), files);
        fileAdapter.setItemListener(itemListener);
        fileAdapter.setSelectionListener(selectionListener);
        recyclerView.setAdapter(fileAdapter);
    }

    /**
     * Chooses the endpoint by cloud type; true resets paging to page 1.
     */
    private void loadFiles(boolean isRefresh) {
        if (isPersonalCloud()) {
            loadPersonalFiles(isRefresh);
        } else {
            loadUnitFiles(isRefresh);
        }
    }

    /**
     * Shows the footer spinner only when the list holds more items than are on screen, and never
     * while a load is in progress. With 30 items and positions 0 to 9 visible, 28 > 9 shows it;
     * with 8 items all visible at positions 0 to 7, 6 > 7 fails and it is hidden. NO_POSITION from
     * either end also hides it.
     */
    private void checkLoadMore() {
        if (loadMoreFooter.isLoading()) {
            return;
        }
        LinearLayoutManager layoutManager =
                (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        if (recyclerView.getAdapter().getItemCount() - 2 > lastVisibleItemPosition - firstVisibleItemPosition
                && lastVisibleItemPosition != RecyclerView.NO_POSITION
                && firstVisibleItemPosition != RecyclerView.NO_POSITION) {
            loadMoreFooter.showLoading();
        } else {
            loadMoreFooter.hideLoading();
        }
    }

    private boolean isPersonalCloud() {
        return cloudType == CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal();
    }

    /**
     * Registers one listener both on the footer and on the recycler view, with auto load, so
     * tapping the footer and reaching the end trigger the same page load.
     */
    private void initLoadMore() {
        loadMoreFooter = new LoadMoreFooter(getContext());
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.setListener(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        loadMoreFooter.hideLoading();
    }

    /**
     * The top level has no previous picker level, so the swipe-back gesture is turned off there.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (folder == null) {
            swipeBackLayout.setEnableGesture(false);
        }
    }

    /**
     * Hands the folder to CloudFolderChooser and also returns it as the folder extra with
     * RESULT_OK before closing the activity.
     */
    private void selectFolderAndFinish(CloudDiskFile1 folder) {
        CloudFolderChooser.deliverFolder(folder);
        Intent data = new Intent();
        data.putExtra("folder", folder);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    /**
     * The adapter asks this object whether a row can be chosen or moved into, and reports folder
     * taps back so a deeper level can be opened.
     */
    private FileAdapter.ItemListener itemListener = new FileAdapter.ItemListener() {
        @Override
        public void onFolderClick(CloudDiskFile1 item) {
            openSubFolder(item);
        }

        @Override
        public boolean isSelectable(CloudDiskFile1 file) {
            if (isAlreadyInTarget(file)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean isMovable(CloudDiskFile1 file) {
            if (canMoveTo(file)) {
                return true;
            }
            return false;
        }
    };
    /**
     * Selection is kept in the containing CloudSelectionFragment, so these calls assume the
     * container is of that type and will fail with a cast error otherwise.
     */
    private FileAdapter.SelectionListener selectionListener = new FileAdapter.SelectionListener() {
        @Override
        public boolean isSelected(CloudDiskFile1 item) {
            return FolderPickerFragment.this.isSelected(item);
        }

        @Override
        public void onSelectionChanged(boolean selected, CloudDiskFile1 item) {
            if (selected) {
                ((CloudSelectionFragment) getFragmentContainer()).addSelectedFile(item);
            } else {
                removeSelected(item);
            }
        }

        @Override
        public void onSelectionCleared(CloudDiskFile1 item) {

        }
    };
    /**
     * One listener shared by the back button, the create button, the reload view and the empty
     * tip, dispatched on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnLeft) {
                getActivity().onBackPressed();
            } else if (id == R.id.btnRight) {
                openCreateFolder();
            } else if (id == R.id.reload_view) {
                reload();
            } else if (id == R.id.no_data_tip) {
                openCreateFolder();
            }
        }
    };

    /**
     * Passes the same move list, parent item, mode, token and cloud type down, so the child level
     * skips the token fetch and applies the same rules. Only the folder argument changes.
     */
    private void openSubFolder(CloudDiskFile1 folder) {
        Bundle args = new Bundle();
        args.putParcelable("folder", folder);
        args.putParcelableArrayList("moveList", (ArrayList<? extends Parcelable>) moveList);
        args.putParcelable("parentItem", parentFile);
        args.putInt("mode", mode);
        args.putString("token", token);
        args.putInt("yunPanType", cloudType);
        Fragment fragment = FolderPickerFragment.newInstance(args);
        getFragmentContainer().addFragment(fragment, true);
    }

    /**
     * In modes 32919 and 32920 every folder qualifies. With no parent item, or when the target is
     * the parent item itself, the answer depends only on whether moveList has items. Otherwise a
     * target is refused only when the first queued entry is a folder with the same resid.
     */
    private boolean canMoveTo(CloudDiskFile1 folder) {
        if (mode == 32920 || mode == 32919) {
            return true;
        }
        if (null == parentFile || StringUtils2.equals(folder.getResid(), parentFile.getResid())) {
            return null != moveList && !moveList.isEmpty();
        }
        // Only the first entry of the move list is compared here
        Iterator<CloudDiskFile1> iterator = moveList.iterator();
        if (!iterator.hasNext()) {
            return false;
        }
        CloudDiskFile1 file = iterator.next();
        if (!file.isIsfile() && StringUtils2.equals(folder.getResid(), file.getResid())) {
            return false;
        }
        return true;
    }

    /**
     * Reports whether the target is where the items already are. Modes 32919, 32920 and 33024
     * never block. Otherwise the parent item, or any moveList entry with the same resid, counts as
     * already there, which also stops a folder from being moved into itself.
     */
    private boolean isAlreadyInTarget(CloudDiskFile1 folder) {
        if (mode == 32920 || mode == 32919 || mode == 33024) {
            return false;
        }
        if (null != parentFile && StringUtils2.equals(folder.getResid(), parentFile.getResid())) {
            return true;
        } else {
            if (null == moveList) {
                return false;
            }
            for (CloudDiskFile1 file : moveList) {
                if (StringUtils2.equals(folder.getResid(), file.getResid())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes only the first selected entry with a matching resid and edits the container's list
     * in place.
     */
    private void removeSelected(CloudDiskFile1 file) {
        Iterator<CloudDiskFile1> iterator = ((CloudSelectionFragment) getFragmentContainer()).getSelectedFiles().iterator();
        while (iterator.hasNext()) {
            CloudDiskFile1 selectedFile = iterator.next();
            if (StringUtils2.equals(file.getResid(), selectedFile.getResid())) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Matches by resid rather than object identity, so a separately parsed copy of the same item
     * still counts as selected.
     */
    private boolean isSelected(CloudDiskFile1 file) {
        for (CloudDiskFile1 item : ((CloudSelectionFragment) getFragmentContainer()).getSelectedFiles()) {
            if (StringUtils2.equals(file.getResid(), item.getResid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Used by the reload view after a failed response; it starts again from page 1, and
     * handleListResponse clears files.
     */
    private void reload() {
        loadFiles(true);
    }

    private void openCreateFolder() {
        startEditActivity(null, 0, REQUEST_CREATE_FOLDER);
    }

    /**
     * The editor gets the current folder, or the root entry at the top level, as the place to
     * create in. The mode parameter hides the field of the same name, so openCreateFolder sends 0
     * and not this picker's mode.
     */
    private void startEditActivity(CloudDiskFile1 file, int mode, int code) {
        Intent in = new Intent(getContext(), CloudEditActivity.class);
        if (null == folder) {
            in.putExtra("folder", rootFolder);
        } else {
            in.putExtra("folder", folder);
        }
        in.putExtra("editItem", file);
        in.putExtra("token", token);
        in.putExtra("yunPanType", cloudType);
        in.putExtra("mode", mode);
        startActivityForResult(in, code);
    }

    /**
     * In the transfer modes a click on a folder the items are already in only shows a toast, and
     * nothing is sent.
     */
    private SwipeItemClickListener itemClickListener = new SwipeItemClickListener() {
        @Override
        public void onItemClick(View childView, int adapterPosition) {
            CloudDiskFile1 folder = fileAdapter.getFile(adapterPosition);
            // Modes 32920 and 32919 return the clicked folder; other modes transfer the move list into it
            if (mode == 32920 || mode == 32919) {
                selectFolderAndFinish(folder);
            } else {
                if (isAlreadyInTarget(folder)) {
                    ToastUtils2.show(getContext(), "\u6587\u4ef6\u5df2\u5b58\u5728\u8be5\u6587\u4ef6\u5939\u4e2d");
                    return;
                }
                // The personal cloud uses moveFiles, while the other cloud type goes through
                // copyFile and its moveSarepanFiles endpoint.
                if (isPersonalCloud()) {
                    moveFile(folder);
                } else {
                    copyFile(folder);
                }
            }
        }
    };

    /**
     * Sends the joined moveList ids with the target folder's resid, showing the spinner while
     * pending. A successful response goes to handleTransferResult, and an error only hides the
     * spinner.
     */
    private void moveFile(CloudDiskFile1 folder) {
        ApiClientFactory.createBuilder().addConverter(new ResponseConverter() {
            @Override
            public Object convert(ResponseBody responseBody) throws IOException {
                return parseBody(responseBody);
            }

            public CloudListResponse parseBody(ResponseBody responseBody) throws IOException {
                String responseBodyStr = responseBody.string();
                return parseListResponse(responseBodyStr);
            }
        })
                .baseUrl("https://pan.example/")
                .create(CloudApi.class)
                .moveFiles(currentUser.getPuid(), folder.getResid(), joinMoveResIds(), token)
                .observe(this, new Observer<Resource2<CloudListResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudListResponse> resource) {
                        handleResult(resource);
                    }

                    private void handleResult(@Nullable Resource2<CloudListResponse> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);

                            if (resource.data != null) {
                                handleTransferResult(resource.data);
                            }
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Same flow as moveFile but calls moveSarepanFiles; it is used for the non-personal cloud.
     */
    private void copyFile(CloudDiskFile1 folder) {
        ApiClientFactory.createBuilder().addConverter(new ResponseConverter() {
            @Override
            public Object convert(ResponseBody responseBody) throws IOException {
                return parseBody(responseBody);
            }

            public CloudListResponse parseBody(ResponseBody responseBody) throws IOException {
                String responseBodyStr = responseBody.string();
                return parseListResponse(responseBodyStr);
            }
        })
                .baseUrl("https://pan.example/")
                .create(CloudApi.class)
                .moveSarepanFiles(currentUser.getPuid(), folder.getResid(), joinMoveResIds(), token)
                .observe(this, new Observer<Resource2<CloudListResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudListResponse> resource) {
                        handleResult(resource);
                    }

                    private void handleResult(@Nullable Resource2<CloudListResponse> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);

                            if (resource.data != null) {
                                handleTransferResult(resource.data);
                            }
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * A true result closes the picker with RESULT_OK after posting a CloudDiskSelection event. If
     * the response still lists entries, it first shows a same-name message, plural when more than
     * one item was queued. A false result shows the server message and keeps the picker open.
     */
    private void handleTransferResult(CloudListResponse resource) {
        if (resource.getResult()) {
            if (resource.getData().size() > 0) {
                if (moveList.size() > 1) {
                    resource.setMsg(getResources().getString(R.string.cloud_has_same_name_mutiple));
                } else {
                    resource.setMsg(getResources().getString(R.string.cloud_has_same_name));
                }
                ToastUtils2.show(getContext(), resource.getMsg());
            }
            EventBus.getDefault().post(new CloudDiskSelection());
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            ToastUtils2.show(getContext(), resource.getMsg());
        }
    }

    /**
     * Joins moveList resids with commas and no trailing separator: ids 11, 12 and 13 give
     * 11,12,13. An empty list gives an empty string.
     */
    private String joinMoveResIds() {
        String resIds = "";
        for (int i = 0; i < moveList.size(); i++) {

            if (i == moveList.size() - 1) {
                resIds += moveList.get(i).getResid();
            } else {
                resIds += moveList.get(i).getResid() + ",";
            }
        }
        return resIds;
    }

    /**
     * Only a successful create-folder result is handled; the new folder comes back in the editItem
     * extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CREATE_FOLDER && resultCode == Activity.RESULT_OK) {
            if (null != data) {
                CloudDiskFile1 folder = data.getParcelableExtra("editItem");
                addCreatedFile(folder);
            }
        }
    }

    /**
     * At the top level the new folder goes to index 1 so the root entry stays first, or to index 0
     * if the list is empty. In a subfolder it goes to the top.
     */
    private void addCreatedFile(CloudDiskFile1 folder) {
        if (null == this.folder) {
            if (files.isEmpty()) {
                files.add(0, folder);
            } else {
                files.add(1, folder);
            }
        } else {
            files.add(0, folder);
        }

        fileAdapter.notifyDataSetChanged();
        updateEmptyView();
    }

    /**
     * Returns the position of the first entry that is a file, or 0 when the list holds only
     * folders or is empty.
     */
    public int findFirstFileIndex() {
        for (CloudDiskFile1 file : files) {
            if (file.isIsfile()) {
                return files.indexOf(file);
            }
        }
        return 0;
    }

    /**
     * Re-checks the footer first, then toggles the empty tip. At the top level the tip text is
     * colored from its third character to the end and opens the create-folder editor when tapped;
     * inside a subfolder it only shows the no_folder text.
     */
    private void updateEmptyView() {
        checkLoadMore();
        if (null == files || files.isEmpty()) {
            noDataTip.setVisibility(View.VISIBLE);
            if (null == folder) {
                SpannableString string = new SpannableString(getContext().getResources().
                        getString(R.string.create_folder_first));
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                        Color.parseColor("#FF0099ff"));
                string.setSpan(colorSpan, 2, string.length(), 0);
                noDataTip.setText(string);
                noDataTip.setOnClickListener(clickListener);
            } else {
                noDataTip.setText(getContext().getResources().getString(R.string.no_folder));
            }
        } else {
            noDataTip.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the entry shown for the top level, marked empty and named from a string resource. A
     * blank resid from the server is replaced with "0", so the entry always has a non-blank id for
     * later resid comparisons.
     */
    private CloudDiskFile1 createRootFolder(String resId) {
        rootFolder = new CloudDiskFile1();
        rootFolder.setName(getString(R.string.comment_root_folder));

        if (StringUtils2.isBlank(resId)) {
            resId = "0";
        }
        rootFolder.setResid(resId);
        rootFolder.setIsempty(true);
        return rootFolder;
    }
}

/*
 * Shows one folder of a personal or unit cloud disk in a swipe-menu RecyclerView. It serves two
 * uses: browsing, where the user can open, move, rename, delete, upload and share, and picking
 * files that are returned to the calling activity. onCreateView reads the arguments and fetches a
 * token and the user's admin flag when none was passed. Pages then arrive either through
 * LiveData-backed CloudApi calls (folder lists, saves, deletes) or through LoaderManager loaders
 * driven by ApiUrls URLs (search, share listings, share info, saving a share). Both paths merge
 * pages into fileList, which the adapter renders, then refresh the empty views and title-bar
 * buttons. Selected files live in the surrounding CloudSelectionFragment, so stacked subfolder
 * fragments share one selection; child screens report back through onActivityResult, and
 * CloudDiskSelection events on EventBus trigger reloads and renames.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.app.Activity;
import androidx.lifecycle.Observer;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.email.bean.EmailYunAtt;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment3;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.clouddisk.CategoryPopup;
import com.elnoren.mobile.clouddisk.CloudDiskSelection;
import com.elnoren.mobile.clouddisk.CloudSelector;
import com.elnoren.mobile.clouddisk.FileTypePopup;
import com.elnoren.mobile.clouddisk.api.CloudApi;
import com.elnoren.mobile.clouddisk.bean.CloudBaseResponse;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.CloudListResponse;
import com.elnoren.mobile.clouddisk.bean.CloudUserAuthResponse;
import com.elnoren.mobile.clouddisk.bean.FolderShare;
import com.elnoren.mobile.clouddisk.bean.SaveFailedResponse;
import com.elnoren.mobile.clouddisk.bean.UnitCloudSaveResponse;
import com.elnoren.mobile.clouddisk.bean.UserToken;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.note.ui.VideoSelectActivity;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.elnoren.network.ApiClientFactory;
import com.elnoren.network.Resource2;
import com.elnoren.network.retrofit.ResponseConverter;
import com.gartetor.common.ImageItem;
import com.gartetor.common.JsonParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.ScreenUtil;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.ListPopup;
import com.gartetor.widget.SwipeBackLayout;
import com.google.gson.reflect.TypeToken;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance shows one folder. When folder is null the instance is the top level, and
 * rootFolder, built from the first list response's curDir, takes the folder's place wherever a
 * parent or folder id is needed.
 */
public class CloudFragment extends BaseFragment3 {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; every value
     * must stay distinct from the other request codes in this class, or results would be routed to
     * the wrong branch.
     */
    public static final int REQUEST_BATCH_EDIT = 0x5094;// 批量编辑

    /**
     * Values for comeFrom. A fragment opened from search skips the initial load and hides the
     * title bar. One opened from a share browses the shared folder through the loader path and
     * offers saving the share instead of adding content.
     */
    public static final int COME_FROM_SEARCH = 0x5011;

    public static final int COME_FROM_SHARE = 0x5012;

    public static final String EMPTY_TEXT = "";

    public static final String EMPTY_HINT = "";

    public static final int REQUEST_PICK_FILE = 0x9087;

    public static final int REQUEST_PICK_VIDEO = 0x9089;

    /**
     * Page length sent with every list and search request; a page shorter than this marks the last
     * page, e.g. 499 entries end loading while exactly 500 advance the page counter and keep the
     * footer armed.
     */
    private static final int PAGE_SIZE = 500;

    /**
     * Loader ids serve both as LoaderManager ids and as the switch keys in onCreateLoader,
     * deliverResult and LoaderCompleteHandler, so one id selects both the JSON parser and the
     * result handler.
     */
    private static final int LOADER_SEARCH = 0x4093;

    private static final int LOADER_OTHER = 0x4094;

    private static final int LOADER_SHARE_FOLDER = 0x4095;

    private static final int LOADER_LIST = 0x4096;

    private static final int LOADER_UPLOAD = 0x4097;

    private static final int REQUEST_RENAME = 0x5090;// 重命名

    private static final int REQUEST_CREATE_FOLDER = 0x5091;// 创建文件夹

    private static final int REQUEST_FILE_MANAGER = 0x5092;// 文件管理器

    private static final int REQUEST_WEB_VIEWER = 0x5093;// 网页上传

    private static final int REQUEST_MOVE = 0x5095;// 移动

    private static final int REQUEST_SEARCH = 0x5096;// 搜索

    private static final int REQUEST_DOCUMENTS = 0x5097;// 文档

    private static final int REQUEST_ALBUM = 0x5098;// 相册

    private static final int REQUEST_UPLOAD = 0x5099;// 上传

    private static final int REQUEST_CATEGORY = 0x5100;// 分类展示

    private static final int REQUEST_CHOOSE_FOLDER = 0x5101;// 选择文件夹

    private static final int REQUEST_FILE_LIST = 0x5102;// 文件列表

    /**
     * Selection cap used when the arguments carry no maxSelect; onItemChecked refuses a new check
     * once the shared selection already holds this many files.
     */
    private static final int DEFAULT_MAX_SELECT = 10;

    private Button leftButton;

    private Button leftButton2;

    private Button rightButton2;

    private Button rightButton;

    private TextView titleView;

    private SwipeMenuRecyclerView recyclerView;

    private View loadingView; // 加载视图

    private View reloadView; // 重新加载视图

    private View emptyView; // 空数据视图

    private View selectNoFileTip;   // 选择模式下无文件时的提示

    private SwipeBackLayout swipeBackLayout;

    private LoadMoreFooter loadMoreView;

    private StiffSearchBar searchBar;// 搜索栏

    private View titleBar;// 标题栏

    private TextView noDataTip;

    private UserInfo userInfo;

    private CloudDiskFileAdapter fileAdapter;

    /**
     * Folder shown by this fragment, taken from the "folder" argument; null means the top level,
     * where the request helpers fall back to rootFolder or the id "0".
     */
    private CloudDiskFile1 folder;// 文件夹

    /**
     * Top-level folder object built by createRootFolder from the server's curDir; it becomes the
     * parent of top-level entries and is passed to child screens while folder is null.
     */
    private CloudDiskFile1 rootFolder;// 根目录

    /**
     * 0 shows the browse UI (swipe menus, add and share buttons, a tap opens details); 1 is
     * selection mode with checkboxes and a confirm button that returns the picks to the caller.
     */
    private int editMode; // 模式

    private int comeFrom; // 搜索来源 或 分享来源

    /**
     * Cloud API token; when the arguments lack one, fetchToken obtains it before anything loads,
     * and every request and child screen receives it.
     */
    private String token;// token

    private List<ImageItem> selectedImages;// 图片选择活动中已选择的图片列表

    private String keyword;

    private String category;

    /**
     * Rows the adapter renders; bindViews hands this same list instance to the adapter, so every
     * change here must be followed by a notify call before it shows.
     */
    private List<CloudDiskFile1> fileList = new ArrayList<>();

    /**
     * Used to open the upload screen with a delay after images are picked from the album.
     */
    private Handler handler = new Handler();

    /**
     * Comes from the arguments or from fetchUserAuth; it is forwarded to the adapter and to every
     * child screen.
     */
    private boolean superAdmin = false;

    private int pageSize = 9;

    /**
     * Next page of the CloudApi folder list; loadPersonalList and loadUnitList reset it to 1 when
     * asked to reload, and handleListResponse advances it after a full page.
     */
    private int pageIndex = 1;

    /**
     * Next page of the share-folder loader, advanced by handleListResult after a full page.
     */
    private int resultPage = 1;

    /**
     * Next search page; searchFiles resets it to 1 whenever it receives a keyword different from
     * the stored one.
     */
    private int searchPage = 1;

    /**
     * Strings from the "supports" argument, handed to the adapter and passed on unchanged to every
     * child screen.
     */
    private List<String> supports = new ArrayList<>();

    private int maxSelect = DEFAULT_MAX_SELECT;// 最大选择

    /**
     * Ordinal of CLOUD_TYPE. The field starts as the unit cloud, but onCreateView replaces it
     * whenever arguments exist, and the default it reads there is the personal cloud.
     */
    private int cloudType = CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal();

    /**
     * Passed to the adapter and forwarded unchanged to child screens.
     */
    private int folderEnable = 0;

    /**
     * A value of 1 fixes the title text and removes its arrow in updateTitleArrows; the value is
     * forwarded to child screens.
     */
    private int titleClickable = 0;

    /**
     * Screens exchange the ordinal rather than the constant, so reordering these constants would
     * change the values that other screens read.
     */
    public enum CLOUD_TYPE {
        TYPE_PERSONAL_CLOUD,
        TYPE_UNIT_CLOUD
    }

    /**
     * Fetches the next page for the current mode, the same dispatch as reloadList(false).
     * onCreateView also calls it directly for the first page, so the footer spinner shows on the
     * first load as well.
     */
    private SwipeMenuRecyclerView.LoadMoreListener loadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadMoreView.showLoading();
            if (comeFrom == COME_FROM_SEARCH) {
                searchFiles(keyword);
            } else if (comeFrom == COME_FROM_SHARE) {
                loadShareList(false);
            } else {
                reloadList(false);
            }
        }
    };

    /**
     * Registered with the CloudSelectionFragment container so that every fragment in the stack
     * hears selection changes; in search mode the host activity is cast to CloudSearchActivity,
     * which refreshes its own controls.
     */
    private CloudSelectionFragment.SelectionListener searchListener = new CloudSelectionFragment.SelectionListener() {
        @Override
        public void onSelectionChanged() {
            if (comeFrom == COME_FROM_SEARCH) {
                ((CloudSearchActivity) getActivity()).updateSelection();
            } else {
                updateButtons();
            }
        }
    };

    /**
     * Callbacks from CloudDiskFileAdapter. The checked state is looked up in the container's
     * shared selection by resid and is not stored on the file objects.
     */
    private CloudDiskFileAdapter.OnFileActionListener itemListener = new CloudDiskFileAdapter.OnFileActionListener() {
        @Override
        public void onItemLongClick(CloudDiskFile1 file) {
            // A long press starts batch edit only for the personal cloud, only in browse mode, and
            // never for search or share listings.
            if (isPersonalCloud()) {
                if (editMode == 0) {
                    if (comeFrom == COME_FROM_SHARE || comeFrom == COME_FROM_SEARCH) {
                        return;
                    }
                    openBatchEdit();
                }
            }
        }

        @Override
        public void onParentFolderClick(CloudDiskFile1 file) {
            openFolder(file);
        }

        @Override
        public boolean isItemChecked(CloudDiskFile1 file) {
            return isFileSelected(file);
        }

        @Override
        public void onItemChecked(boolean selected, CloudDiskFile1 file) {
            if (selected) {
                // With maxSelect 10 and ten files already selected, an eleventh check only shows a
                // toast and is not added.
                if (((CloudSelectionFragment) getFragmentContainer()).getSelectedFiles().size() >= maxSelect) {
                    ToastUtils2.showToast(getContext(), "最多只能选择" + maxSelect + "");
                    // Re-binding the rows makes the refused checkbox show unchecked again.
                    // RecyclerView throws IllegalStateException when notified while it computes a
                    // layout, hence the guard.
                    if(!recyclerView.isComputingLayout()) {
                        fileAdapter.notifyDataSetChanged();
                    }
                    return;
                }
                ((CloudSelectionFragment) getFragmentContainer()).addSelectedFile(file);
            } else {
                deselectFile(file);
            }
            // The confirm button label carries the selection count, so the buttons are redrawn
            // after every change.
            updateButtons();
        }
    };

    /**
     * Builds the view, registers for EventBus events (unregistered in onDestroy), reads the
     * arguments, starts the first load and wraps the result in a SwipeBackLayout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cloud, container, false);
        userInfo = LoginManager.getInstance(getContext()).getCurrentUser();
        EventBus.getDefault().register(this);

        // The arguments must be read before bindViews, which uses folder, editMode, comeFrom and
        // titleClickable to decide what the title bar and the list show.
        Bundle args = getArguments();
        if (args != null) {
            folder = args.getParcelable("folder");
            editMode = args.getInt("editMode", 0);
            ArrayList<String> supportList = args.getStringArrayList("supports");
            if (supportList != null) {
                supports.addAll(supportList);
            }
            maxSelect = args.getInt("maxSelect", DEFAULT_MAX_SELECT);
            folderEnable = args.getInt("folderEnable", 0);
            titleClickable = args.getInt("titleClickAble", 0);
            comeFrom = args.getInt("comeFrom", 0);
            token = args.getString("token");
            cloudType = args.getInt("", CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());
            superAdmin = args.getBoolean("isSuperAdmin", false);
        }
        // Without a container, this fragment does not hear selection changes.
        if (getFragmentContainer() != null) {
            ((CloudSelectionFragment) getFragmentContainer()).addListener(searchListener);
        }

        bindViews(view);
        // Without a token, loading waits for the chain fetchToken, then fetchUserAuth, then
        // reloadList. With a token, the first page is requested at once, except in search mode,
        // where loading begins only when searchFiles receives a keyword.
        if (StringUtils2.isEmpty(token)) {
            fetchToken();
        } else {
            if (comeFrom != COME_FROM_SEARCH) {
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
            }
        }

        // The content view is wrapped so that a swipe acts like the back button; onActivityCreated
        // turns the gesture off at the top level.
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
     * Requests a token through CloudApi.getToken, with the converter parsing the raw body into
     * UserToken. On success it stores the token and chains fetchUserAuth, so the list loads only
     * after both calls succeed. The observer is bound to this fragment's lifecycle, and an error
     * only hides the loading view.
     */
    private void fetchToken() {
        ApiClientFactory.createBuilder().converter(new ResponseConverter() {
            @Override
            public Object convert(ResponseBody originBody) throws IOException {
                return parseBody(originBody);
            }

            public UserToken parseBody(ResponseBody body) throws IOException {
                String str = body.string();
                return parseUserToken(str);
            }
        }).baseUrl("https://disk.example/").create(CloudApi.class).getToken().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object response) {
                handleResult((Resource2) response);
            }

            public void handleResult(@Nullable Resource2<UserToken> resource) {
                if (resource.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (resource.isSuccess()) {
                    // A success without a body leaves token unset and starts no further loading.
                    if (resource.data != null) {
                        token = resource.data.get_token();
                        fetchUserAuth();
                    }
                    loadingView.setVisibility(View.GONE);
                } else if (resource.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Asks the server whether the user is a super admin for this token, stores the flag on the
     * adapter, and then loads the first page; if the data object is null, the previous superAdmin
     * value is kept.
     */
    private void fetchUserAuth() {
        ApiClientFactory.createBuilder().converter(new ResponseConverter() {
            @Override
            public Object convert(ResponseBody originBody) throws IOException {
                return parseBody(originBody);
            }

            public CloudUserAuthResponse parseBody(ResponseBody body) throws IOException {
                String str = body.string();
                CloudUserAuthResponse cloudUserAuthResponse = JsonParser.getInstance().fromJson(str, CloudUserAuthResponse.class);
                return cloudUserAuthResponse;
            }
        }).baseUrl("https://disk.example/").create(CloudApi.class).getUserAuth(userInfo.getPuid(), token).observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object response) {
                handleResult((Resource2) response);
            }

            public void handleResult(@Nullable Resource2<CloudUserAuthResponse> resource) {
                if (resource.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (resource.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    if (resource.data != null) {
                        CloudUserAuthResponse.Data authData = resource.data.getData();
                        if (authData != null) {
                            superAdmin = authData.isIsSuperAdmin();
                        }
                        fileAdapter.setSuperAdmin(superAdmin);
                        // reloadList(false) keeps pageIndex as it is; on the first load it is
                        // still 1.
                        reloadList(false);
                    }
                } else if (resource.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Dispatches a reload by mode. The load flag only reaches loadList: search keeps searchPage
     * unless the keyword changed, and the share list is always requested with false, so resultPage
     * is kept.
     */
    private void reloadList(boolean load) {
        if (comeFrom == COME_FROM_SEARCH) {
            searchFiles(keyword);
        } else if (comeFrom == COME_FROM_SHARE) {
            loadShareList(false);
        } else {
            loadList(load);
        }
    }

    /**
     * Picks the personal or the unit endpoint; both feed handleListResponse.
     */
    private void loadList(boolean load) {
        if (isPersonalCloud()) {
            loadPersonalList(load);
        } else {
            loadUnitList(load);
        }
    }

    private boolean isPersonalCloud() {
        return cloudType == CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal();
    }

    /**
     * Fetches one page of the current folder from the personal cloud endpoint. pageNumber is
     * captured before the call, so the request uses the page that was current when it started;
     * handleListResponse advances pageIndex afterwards.
     */
    private void loadPersonalList(boolean load) {
        if (load) {
            pageIndex = 1;
        }
        int pageNumber = pageIndex;
        String parentId = folder == null ? EMPTY_TEXT : folder.getResid();

        ApiClientFactory.createBuilder().converter(new ResponseConverter() {
            @Override
            public Object convert(ResponseBody originBody) throws IOException {
                return parseBody(originBody);
            }

            public CloudListResponse parseBody(ResponseBody body) throws IOException {
                String str = body.string();
                return parseListResponse(str);
            }
        }).baseUrl("https://disk.example/").create(CloudApi.class).getPersonalFileList(userInfo.getPuid(), parentId,
                pageNumber, PAGE_SIZE, token).observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object response) {
                handleResult((Resource2) response);
            }

            public void handleResult(@Nullable Resource2<CloudListResponse> resource) {
                if (resource.isLoading()) {
                    // Only the first page shows the full-screen loading view; later pages rely on
                    // the load-more footer.
                    if (pageIndex == 1) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                    }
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
     * Same flow for the unit cloud, with the top level addressed as parent "0". Unlike the
     * personal call, a response whose result is false shows the server's msg and does not reach
     * handleListResponse.
     */
    private void loadUnitList(boolean load) {
        if (load) {
            pageIndex = 1;
        }
        int pageNumber = pageIndex;
        String parentId = (folder == null) ? "0" : folder.getResid();

        ApiClientFactory.createBuilder().converter(new ResponseConverter() {
            @Override
            public Object convert(ResponseBody originBody) throws IOException {
                return parseBody(originBody);
            }

            public CloudListResponse parseBody(ResponseBody body) throws IOException {
                String str = body.string();
                return parseListResponse(str);
            }
        }).baseUrl("https://disk.example/").create(CloudApi.class).getUnitFileList(userInfo.getPuid(), parentId,
                pageNumber, PAGE_SIZE, token).observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object response) {
                handleResult((Resource2) response);
            }

            public void handleResult(@Nullable Resource2<CloudListResponse> resource) {
                if (resource.isLoading()) {
                    if (pageIndex == 1) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                    }
                } else if (resource.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    if (resource.data != null) {
                        if (!resource.data.getResult()) {
                            ToastUtils2.showToast(getContext(), resource.data.getMsg());
                        } else {
                            handleListResponse(resource.data);
                        }
                    }
                } else if (resource.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Merges one CloudApi page into fileList. Each entry gets the current folder, or rootFolder at
     * the top level, as its parent, and a parentPath holding a JSON object with its own objectId.
     * Page 1 replaces the list and later pages append, after duplicates by resid are dropped. A
     * false result shows the reload view instead.
     */
    private void handleListResponse(CloudListResponse response) {
        try {
            if (response.getResult()) {
                // rootFolder is built only once, from curDir of the first response seen at the top
                // level.
                if (folder == null && rootFolder == null) {
                    createRootFolder(response.getCurDir());
                    fileList.add(rootFolder);
                }
                List<CloudDiskFile1> data = response.getData();

                for (CloudDiskFile1 subFolder : data) {
                    JSONObject object = new JSONObject();
                    object.put("objectId", subFolder.getObjectId());
                    if (folder == null) {
                        subFolder.setParentPath(object.toString());
                        subFolder.setParent(rootFolder);
                    } else {
                        subFolder.setParentPath(object.toString());
                        subFolder.setParent(folder);
                    }
                }

                if (pageIndex == 1) {
                    fileList.clear();
                }
                // A short page ends paging: 120 entries stop further loading, while exactly 500
                // advance pageIndex from 1 to 2 and keep the footer ready for more.
                if (data.size() < PAGE_SIZE) {
                    recyclerView.loadMoreFinish(false, false);
                    loadMoreView.onLoadFinish(false, false);
                } else {
                    pageIndex++;
                    recyclerView.loadMoreFinish(false, true);
                    loadMoreView.onLoadFinish(false, true);
                }
                // removeDuplicates runs after the page-1 clear, so on a reload the new rows are
                // not filtered against the old ones.
                removeDuplicates(data);
                fileList.addAll(data);
                fileAdapter.notifyDataSetChanged();
                refreshEmptyState();
                updateButtons();
            } else {
                // A click on the reload view lands in clickListener's reload_view branch, which
                // reloads from page 1.
                reloadView.setVisibility(View.VISIBLE);
                reloadView.setOnClickListener(clickListener);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converter helpers that map a raw response body into the matching response bean with
     * JsonParser.
     */
    private CloudListResponse parseListResponse(String jsonStr) {
        CloudListResponse listResponse = JsonParser.getInstance().fromJson(jsonStr, CloudListResponse.class);
        return listResponse;
    }
    private UnitCloudSaveResponse parseUnitSaveResponse(String jsonStr) {
        UnitCloudSaveResponse listResponse = JsonParser.getInstance().fromJson(jsonStr, UnitCloudSaveResponse.class);
        return listResponse;
    }
    private UserToken parseUserToken(String jsonStr) {
        UserToken userToken = JsonParser.getInstance().fromJson(jsonStr, UserToken.class);
        return userToken;
    }

    /**
     * The keys this fragment reads are the same ones that openSubFolder and openSearch write.
     */
    public static CloudFragment newInstance(Bundle args) {
        CloudFragment f = new CloudFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Finds the views and sets their initial state from folder, editMode and comeFrom. It must run
     * after the arguments are read and before any load, because the load handlers use
     * recyclerView, loadMoreView and fileAdapter, which are created here.
     */
    private void bindViews(View view) {
        titleBar = view.findViewById(R.id.title_bar);
        leftButton = (Button) view.findViewById(R.id.btnLeft);
        leftButton2 = (Button) view.findViewById(R.id.btnLeft2);
        leftButton.setOnClickListener(clickListener);

        rightButton2 = (Button) view.findViewById(R.id.btnRight2);
        rightButton2.setVisibility(View.GONE);
        rightButton = (Button) view.findViewById(R.id.btnRight);
        rightButton.setVisibility(View.GONE);
        rightButton.setOnClickListener(clickListener);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.group_shared, 0, 0, 0);

        titleView = (TextView) view.findViewById(R.id.tvTitle);

        // At the top level the title names the cloud and the share button stays hidden; inside a
        // folder the title is the folder name, and sharing is offered only in browse mode.
        if (folder == null) {
            if (isPersonalCloud()) {
                titleView.setText(getContext().getResources().getString(R.string.cloud_disk));
            } else {
                titleView.setText(getContext().getResources().getString(R.string
                            .cloud_disk_unit_share));
            }
            rightButton.setVisibility(View.GONE);
        } else {
            if(editMode == 0) {
                rightButton.setVisibility(View.VISIBLE);
            }else {
                rightButton.setVisibility(View.GONE);
            }
            titleView.setText(folder.getName());
        }

        loadingView = view.findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);

        reloadView = view.findViewById(R.id.reload_view);
        reloadView.setVisibility(View.GONE);

        emptyView = view.findViewById(R.id.empty_view);
        noDataTip = (TextView) emptyView.findViewById(R.id.tvNoDataTip);

        selectNoFileTip =  view.findViewById(R.id.tv_select_no_file_tip);
        selectNoFileTip.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        recyclerView = (SwipeMenuRecyclerView) view.findViewById(R.id.recycler_view);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);

        // Swipe menus (move, rename, delete) exist only while browsing, and not in share listings.
        if (editMode == 0 && comeFrom != COME_FROM_SHARE) {
            recyclerView.setSwipeMenuCreator(swipeMenuCreator);
            recyclerView.setSwipeMenuItemClickListener(menuItemClickListener);
        }

        searchBar = new StiffSearchBar(getActivity());
        searchBar.setOnClickListener(clickListener);

        // The search bar is a header row, so it scrolls with the list and is counted by
        // getHeaderItemCount in checkLoadMore.
        recyclerView.addHeaderView(searchBar);

        // Search results hide both the search bar and the title bar; share listings keep the title
        // bar but turn off the category picker with updateTitleArrows(-1).
        if (comeFrom == COME_FROM_SEARCH) {
            searchBar.hide();
            titleBar.setVisibility(View.GONE);
        } else if (comeFrom == COME_FROM_SHARE) {
            searchBar.hide();
            titleBar.setVisibility(View.VISIBLE);
            updateTitleArrows(-1);
        } else {
            searchBar.show();
            updateTitleArrows(0);
            titleBar.setVisibility(View.VISIBLE);
        }
        setupRecycler();

        recyclerView.setSwipeItemClickListener(itemClickListener);

        // Every scroll-state change re-checks whether the load-more footer should show.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                checkLoadMore();
            }
        });

        // The adapter wraps fileList itself, so later edits to fileList reach the screen once a
        // notify call follows.
        fileAdapter = new CloudDiskFileAdapter(getContext(), fileList);
        fileAdapter.setOnFileActionListener(itemListener);
        fileAdapter.setEditMode(editMode);
        fileAdapter.setSupports(supports);
        fileAdapter.setFolderEnable(folderEnable);
        fileAdapter.setSuperAdmin(superAdmin);
        recyclerView.setAdapter(fileAdapter);
        updateButtons();

    }

    /**
     * The footer serves as the list's load-more view and reports to the same loadMoreListener as
     * the RecyclerView. It starts hidden, and checkLoadMore shows it only when the rows overflow
     * the screen.
     */
    private void setupRecycler() {
        loadMoreView = new LoadMoreFooter(getContext());
        recyclerView.addFooterView(loadMoreView);
        recyclerView.setLoadMoreView(loadMoreView);
        recyclerView.setAutoLoadMore(true);
        loadMoreView.setLoadMoreListener(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);

        loadMoreView.hideFooter();
    }

    /**
     * Loads a page of a shared folder through LOADER_LIST, with a URL built from the folder's
     * share id and resid, so folder and its share info must be set in share mode.
     */
    private void loadShareList(boolean doNotCheck) {
        if (pageIndex == 1) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
        // The old loader is destroyed first because initLoader would otherwise return the existing
        // loader with its old arguments.
        getLoaderManager().destroyLoader(LOADER_LIST);
        Bundle args = new Bundle();
        // doNotCheck restarts at page 1; handleListResult advances resultPage afterwards.
        if (doNotCheck) {
            resultPage = 1;
        }
        int pageNumber = resultPage;
        String url = ApiUrls.getShareFileListUrl(userInfo.getPuid(), folder.getShareInfo().getShareid(),
                    folder.getResid(), PAGE_SIZE, token, pageNumber);
        args.putString("apiUrl", url);
        getLoaderManager().initLoader(LOADER_LIST, args, new CloudLoaderCallbacks());
    }

    /**
     * Type 0 shows a down arrow and makes the title open the category picker, type 1 shows an up
     * arrow while the picker is open, and any other value removes both the arrow and the click.
     * When titleClickable is 1, the title text is fixed, the arrow is removed, and the click
     * listener is left unchanged.
     */
    private void updateTitleArrows(int type) {
        if (titleClickable == 1) {
            titleView.setText(getContext().getResources().getString(R.string
                    .cloud_disk));
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            if (type == 0) {
                titleView.setOnClickListener(clickListener);
                titleView.setCompoundDrawablePadding(ScreenUtil.dp2px(getActivity(), 8));
                titleView.setCompoundDrawablesWithIntrinsicBounds
                        (0, 0, R.drawable.blue_ic_down, 0);
            } else if (type == 1) {
                titleView.setOnClickListener(clickListener);
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable
                        .blue_ic_up, 0);
                titleView.setCompoundDrawablePadding(ScreenUtil.dp2px(getActivity(), 8));
            } else {
                titleView.setOnClickListener(null);
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    /**
     * One listener serves every clickable view and routes by view id; the search bar is compared
     * by instance rather than by id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnLeft) {
                getActivity().onBackPressed();
            } else if (id == R.id.btnRight2) {
                // In selection mode this is the confirm button. While browsing it is the add
                // button, or, in a share listing, the button that saves the share into one of the
                // user's own folders.
                List<CloudDiskFile1> files = getSelectedFiles();
                if (editMode == 1) {
                    if (files.isEmpty()) {
                        return;
                    }
                    // Folders need share info before they can be returned. Picks without folders
                    // finish at once; otherwise shareFiles fetches the info and handleShareResult
                    // finishes.
                    ArrayList<CloudDiskFile1> folders = new ArrayList<>();
                    for (CloudDiskFile1 file : files) {
                        if (!file.isIsfile()) {
                            folders.add(file);
                        }
                    }
                    // 选中文件，没有文件夹,直接返回
                    if (folders.isEmpty()) {
                        folders.addAll(files);
                        finishWithSelection(folders);
                    } else {
                        // 选中了文件夹，需先获取分享信息
                        shareFiles(files);
                    }
                } else {
                    if (comeFrom == COME_FROM_SHARE) {
                        openChooseFolder();
                    }else {
                        showAddMenu();
                    }
                }
            } else if (id == R.id.reload_view) {
                reloadFromRetry();
            } else if (v.equals(searchBar)) {
                openSearch();
            } else if (id == R.id.tvTitle) {
                showCategoryPicker();
            } else if (id == R.id.btnRight) {

                // The share button shares the open folder. A share listing forwards it directly
                // when it already carries share info; otherwise shareFiles requests share info
                // first.
                List<CloudDiskFile1> files = new ArrayList<>();
                files.add(folder);

                if (comeFrom == COME_FROM_SHARE) {
                    if (folder != null && folder.getShareInfo() != null) {
                        shareToChat(folder);
                    }
                } else {
                    shareFiles(files);
                }
            }
        }
    };

    private String pendingFilter = null;

    /**
     * Hands the whole current list and the folder to the batch edit screen; a RESULT_CANCELED
     * carrying a "list" extra later replaces fileList in onActivityResult.
     */
    private void openBatchEdit() {
        Intent intent = new Intent(getContext(), CloudFileBatchEditActivity.class);
        if (folder == null) {
            intent.putExtra("folder", rootFolder);
        } else {
            intent.putExtra("folder", folder);
        }
        intent.putExtra("token", token);
        intent.putExtra("list", (ArrayList<CloudDiskFile1>) fileList);
        startActivityForResult(intent, REQUEST_BATCH_EDIT);
    }

    /**
     * The names of these constants are sent as the "type" extra to the category list screen and
     * compared with the category field in showAddMenu.
     */
    enum Category {
        all,
        image,
        audio,
        video,
        doc,
        other
    }

    /**
     * Shows the footer only when the content rows outnumber the visible span and the last visible
     * position is past 1. Example: 30 files plus a header and a footer give 32 items, so 30
     * content rows; with positions 0 to 12 visible the span is 12, and 30 > 12 with 12 > 1 shows
     * the footer. With 5 files all on screen (positions 0 to 6), 5 > 6 fails and the footer stays
     * hidden.
     */
    private void checkLoadMore() {
        if (loadMoreView.isLoading() || loadMoreView.isLoading()) {
            return;
        }
        LinearLayoutManager layoutManager =
                (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int footerCount = recyclerView.getFooterItemCount();
        int headerCount = recyclerView.getHeaderItemCount();
        if (recyclerView.getAdapter().getItemCount() - footerCount - headerCount >
                lastPosition - firstPosition &&
                lastPosition > 1) {
            loadMoreView.showFooter();
        } else {
            loadMoreView.hideFooter();
        }
    }

    /**
     * In browse mode a file opens its details and a folder opens in place, except in search
     * results, where openFolder starts a separate list screen. In selection mode, tapping a file
     * flips the row's checkbox, and folders still open in place so the shared selection carries
     * over.
     */
    private SwipeItemClickListener itemClickListener = new SwipeItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            CloudDiskFile1 file = fileAdapter.getFile(position);
            if (editMode == 0) {
                if (file.isIsfile()) {
                    openDetails(file);
                } else {
                    if (comeFrom == COME_FROM_SEARCH) {
                        openFolder(file);
                    } else {
                        openSubFolder(file);
                    }
                }
            } else {
                if (file.isIsfile()) {
                    CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.cb_selector);
                    if (checkBox != null) {
                        checkBox.setChecked(!checkBox.isChecked());
                    }
                } else {
                    openSubFolder(file);
                }
            }
        }
    };

    /**
     * At the top level the swipe-back gesture is off, so only subfolder fragments can be swiped
     * away.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (folder == null) {
            swipeBackLayout.setEnableGesture(false);
        }
    }

    /**
     * Menu positions follow the order in which swipeMenuCreator adds the items: 0 is move, 1 is
     * rename, 2 is delete. isFastClick drops rapid repeat taps, so one swipe does not start two
     * actions.
     */
    private SwipeMenuItemClickListener menuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            if (CommonUtils.isFastClick()) {
                return;
            }
            final CloudDiskFile1 file = fileAdapter.getFile(menuBridge.getAdapterPosition());
            int menuPosition = menuBridge.getPosition();
            if (menuPosition == 0) {
                moveFile(file);
                menuBridge.closeMenu();
            } else if (menuPosition == 1) {
                renameFile(file);
                menuBridge.closeMenu();
            } else if (menuPosition == 2) {
                confirmDelete(file);
                menuBridge.closeMenu();
            }
        }
    };

    /**
     * Adds the three right-side actions only for adapter view types 0 and 1; rows of other types
     * get no menu.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            if (viewType == 0 || viewType == 1) {
                SwipeMenuItem moveItem = buildMenuItem(getString(R.string.common_move),
                        getResources().getColor(R.color.common_move));
                rightMenu.addMenuItem(moveItem);

                SwipeMenuItem renameItem = buildMenuItem(getString(R.string.common_rename),
                        getResources().getColor(R.color.common_edit));
                rightMenu.addMenuItem(renameItem);

                SwipeMenuItem deleteItem = buildMenuItem(getString(R.string.common_delete),
                        getResources().getColor(R.color.common_delete));
                rightMenu.addMenuItem(deleteItem);
            }
        }
    };

    /**
     * Reused only to measure menu labels in buildMenuItem.
     */
    private Paint textPaint = new Paint();

    /**
     * Sizes each menu item to fit its label: the text width at 16sp plus 24dp of padding. For
     * example, a label 60px wide on a screen where 24dp is 72px gives an item 132px wide. The
     * height of -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so the item fills the row.
     */
    private SwipeMenuItem buildMenuItem(String text, int color) {
        textPaint.setTextSize(ScreenUtil.sp2px(getContext(), 16));
        int width = (int) textPaint.measureText(text) + ScreenUtil.dp2px(getContext(), 24);
        SwipeMenuItem menuItem = new SwipeMenuItem(getContext())
                .setBackgroundColor(color) // 背景色
                .setText(text) // 文字
                .setTextColor(Color.WHITE) // 文字颜色
                .setTextSize(16) // 文字大小
                .setWidth(width) // 宽
                .setHeight(-1);
        return menuItem;
    }

    /**
     * Removes the first entry in the shared selection whose resid matches. Entries are compared by
     * resid because selections restored from another screen's result are different objects.
     */
    private void deselectFile(CloudDiskFile1 unselectedFile) {
        Iterator<CloudDiskFile1> it = ((CloudSelectionFragment) getFragmentContainer()).getSelectedFiles().iterator();
        while (it.hasNext()) {
            CloudDiskFile1 selectedFile = it.next();
            if (StringUtils2.isEqual(unselectedFile.getResid(),
                    selectedFile.getResid())) {
                it.remove();
                break;
            }
        }
    }

    /**
     * Selection membership is decided by resid, the same way deselectFile matches entries.
     */
    private boolean isFileSelected(CloudDiskFile1 checkFile) {
        for (CloudDiskFile1 f : ((CloudSelectionFragment) getFragmentContainer()).getSelectedFiles()) {
            if (StringUtils2.isEqual(checkFile.getResid(), f.getResid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lets the user pick a destination for saving the shared folder; the pick returns under
     * REQUEST_CHOOSE_FOLDER and goes to pasteToFolder.
     */
    private void openChooseFolder() {
        Intent intent = new Intent(getContext(), CloudChooseFolderActivity.class);
        intent.putExtra("mode", 0x8097);
        startActivityForResult(intent, REQUEST_CHOOSE_FOLDER);
    }

    /**
     * Saves the open shared folder into targetFolder by posting a UTF-8 multipart form (puid,
     * share id, the shared folder's resid, the target resid, token) through LOADER_UPLOAD;
     * deliverResult then toasts the server's message.
     */
    private void pasteToFolder(CloudDiskFile1 targetFolder) {
        try {
            loadingView.setVisibility(View.VISIBLE);
            // Destroyed first so that initLoader builds a new loader carrying this entity instead
            // of reusing the previous one.
            getLoaderManager().destroyLoader(LOADER_UPLOAD);
            Bundle args = new Bundle();
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("puid", new StringBody(userInfo.getPuid(),
                    Charset.forName("UTF-8")));
            entity.addPart("shareid", new StringBody(folder.getShareInfo().getShareid(),
                    Charset.forName("UTF-8")));
            entity.addPart("resids", new StringBody(folder.getResid(), Charset.forName
                    ("UTF-8")));
            entity.addPart("target", new StringBody(targetFolder.getResid(), Charset
                    .forName("UTF-8")));
            entity.addPart("_token", new StringBody(token, Charset.forName
                    ("UTF-8")));
            args.putString("apiUrl", ApiUrls.getSaveShareUrl());
            getLoaderManager().initLoader(LOADER_UPLOAD, args, new CloudLoaderCallbacks
                    (entity));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Comma-joins resids with no trailing comma; for example, files a, b and c give "a,b,c".
     */
    private String joinResids(List<CloudDiskFile1> files) {
        String resids = "";
        for (int i = 0; i < files.size(); i++) {
            CloudDiskFile1 disk = files.get(i);
            if (i == files.size() - 1) {
                resids += disk.getResid();
            } else {
                resids += disk.getResid() + ",";
            }
        }
        return resids;
    }

    private List<CloudDiskFile1> getSelectedFiles() {
        return ((CloudSelectionFragment) getFragmentContainer()).getSelectedFiles();
    }

    /**
     * Requests share info through LOADER_SHARE_FOLDER for the folders among selectedFiles only;
     * joinFolderResids leaves files out. The two cloud types differ only in the fifth URL
     * argument, and the response goes through parseShareResult and then handleShareResult.
     */
    private void shareFiles(List<CloudDiskFile1> selectedFiles) {
        loadingView.setVisibility(View.VISIBLE);
        getLoaderManager().destroyLoader(LOADER_SHARE_FOLDER);
        Bundle args = new Bundle();
        String url;
        if (isPersonalCloud()) {
            url = ApiUrls.getShareUrl(userInfo.getPuid(), joinFolderResids(selectedFiles), "SHARE_APP",
                    "VT_FOREVER", EMPTY_TEXT, token);
        } else {
            url = ApiUrls.getShareUrl(userInfo.getPuid(), joinFolderResids(selectedFiles), "SHARE_APP",
                    "VT_FOREVER", "SHARE_PAN", token);
        }
        args.putString("apiUrl", url);
        getLoaderManager().initLoader
                (LOADER_SHARE_FOLDER, args, new CloudLoaderCallbacks());
    }

    /**
     * Comma-joins only folder resids; for example, folders A and B give "A,B". Whether a comma
     * follows is decided by position in the full list, not by position among folders.
     */
    private String joinFolderResids(List<CloudDiskFile1> files) {
        String resids = "";
        for (int i = 0; i < files.size(); i++) {
            CloudDiskFile1 disk = files.get(i);
            if (!disk.isIsfile()) {
                if (i == files.size() - 1) {
                    resids += disk.getResid();
                } else {
                    resids += disk.getResid() + ",";
                }
            }
        }
        return resids;
    }

    /**
     * Opens the category popup under the title bar with the arrow flipped up. A choice is mapped
     * from its localized label to a Category name and opens the category list screen. Choosing and
     * dismissing both restore the down arrow.
     */
    private void showCategoryPicker() {
        updateTitleArrows(1);
        final CategoryPopup categoryPopup = new CategoryPopup(cloudType);
        categoryPopup.setOnCategorySelectedListener(new CategoryPopup.OnCategorySelectedListener() {
            @Override
            public void onCategorySelected(String category, CategoryPopup.CategoryAdapter selection) {
                updateTitleArrows(0);
                selection.notifyDataSetChanged();
                // The chosen label is matched against the same string resources that getCategories
                // uses; a label that matches none opens nothing, but the popup is still dismissed.
                if (StringUtils2.isEqual(category, getContext().getString(R.string
                        .cloud_category_all))) {
                    openCategoryList(Category.all.name());
                } else if (StringUtils2.isEqual(category, getContext().getString(R
                        .string.cloud_category_image))) {
                    openCategoryList(Category.image.name());
                } else if (StringUtils2.isEqual(category, getContext().getString(R
                        .string.cloud_category_music))) {
                    openCategoryList(Category.audio.name());
                } else if (StringUtils2.isEqual(category, getContext().getString(R
                        .string.cloud_category_video))) {
                    openCategoryList(Category.video.name());
                } else if (StringUtils2.isEqual(category, getContext().getString(R
                        .string.cloud_category_document))) {
                    openCategoryList(Category.doc.name());
                } else if (StringUtils2.isEqual(category, getContext().getString(R
                        .string.cloud_category_other))) {
                    openCategoryList(Category.other.name());
                }
                categoryPopup.dismiss();
            }
        });
        categoryPopup.setOnDismissListener(new CategoryPopup.OnDismissListener() {
            @Override
            public void onDismiss() {
                updateTitleArrows(0);
            }
        });
        categoryPopup.show(getActivity(), titleBar, getCategories(), EMPTY_TEXT);
    }

    /**
     * Passes the current selection along so picking can continue on the category screen.
     * REQUEST_CATEGORY results either finish this activity with the picks or restore the selection
     * the user returned with.
     */
    private void openCategoryList(String category) {
        Intent intent = new Intent(getContext(), CloudCategoryListActivity.class);
        intent.putExtra("token", token);
        intent.putExtra("editMode", editMode);
        intent.putExtra("type", category);
        intent.putExtra("", cloudType);
        intent.putExtra("supports", (ArrayList<String>) supports);
        intent.putExtra("isSuperAdmin", superAdmin);
        intent.putExtra("selectList", (ArrayList<CloudDiskFile1>) ((CloudSelectionFragment) getFragmentContainer()).getSelectedFiles());
        startActivityForResult(intent, REQUEST_CATEGORY);
    }

    /**
     * For the all category the title reverts to the folder or cloud name. Otherwise it shows a
     * bracketed prefix followed by the category, with only the prefix drawn at 14sp.
     */
    private void updateTitleCategory(String category) {
        String categoryText = "[" + getContext().getString(R.string.category) + "] ";
        String title = (folder == null) ? getContext().getResources().getString(R.string
                .cloud_disk) : folder.getName();
        if (StringUtils2.isEqual(category, getContext().getString(R.string
                .cloud_category_all))) {
            titleView.setText(title);
        } else {
            String text = categoryText + category;
            SpannableString spannableString = new SpannableString(text);
            int length = categoryText.length();
            spannableString.setSpan(new AbsoluteSizeSpan(ScreenUtil.sp2px(getContext(), 14)), 0,
                    length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(spannableString);
        }
    }

    /**
     * Labels offered in the popup, in display order; showCategoryPicker matches choices against
     * the same resources.
     */
    private ArrayList<String> getCategories() {
        ArrayList<String> categories = new ArrayList<>();
        categories.add(getContext().getString(R.string.cloud_category_image));
        categories.add(getContext().getString(R.string.cloud_category_music));
        categories.add(getContext().getString(R.string.cloud_category_video));
        categories.add(getContext().getString(R.string.cloud_category_document));
        categories.add(getContext().getString(R.string.cloud_category_other));
        return categories;
    }

    /**
     * Opens the search screen with this fragment's settings and folder (rootFolder at the top
     * level), marked COME_FROM_SEARCH; a RESULT_OK with data is passed straight up as this
     * activity's result.
     */
    private void openSearch() {
        Intent intent = new Intent(getContext(), CloudSearchActivity.class);
        Bundle bundle = new Bundle();
        if (folder == null) bundle.putParcelable("folder", rootFolder);
        else bundle.putParcelable("folder", folder);
        bundle.putInt("comeFrom", COME_FROM_SEARCH);
        bundle.putInt("editMode", editMode);
        bundle.putString("token", token);
        bundle.putInt("maxSelect", maxSelect);
        bundle.putInt("folderEnable", folderEnable);
        bundle.putInt("titleClickAble", titleClickable);
        bundle.putInt("", cloudType);
        bundle.putBoolean("isSuperAdmin", superAdmin);
        bundle.putStringArrayList("supports", (ArrayList<String>) supports);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_SEARCH);
    }

    /**
     * Returns the picked files to the caller in a "data" bundle under "selectedCloudList", caches
     * them in CloudSelector and finishes the host activity. When comeFrom is 1, the bundle also
     * carries EmailYunAtt entries built from each file's size, resid and name; a null file still
     * adds an empty EmailYunAtt.
     */
    private void finishWithSelection(ArrayList<CloudDiskFile1> selectedFiles) {
        Intent intent = new Intent();
        Bundle args = new Bundle();
        args.putParcelableArrayList("selectedCloudList", selectedFiles);
        if (comeFrom == 1){
            List<EmailYunAtt> emailYunAtts = new ArrayList<>();
            for (CloudDiskFile1 cloudDiskFile1 : selectedFiles) {
                EmailYunAtt emailYunAtt = new EmailYunAtt();
                if (cloudDiskFile1 != null) {
                    emailYunAtt.setAttachSize(cloudDiskFile1.getSize());
                    emailYunAtt.setRemoteURl(cloudDiskFile1.getResid());
                    emailYunAtt.setAttachName(cloudDiskFile1.getName());
                }
                emailYunAtts.add(emailYunAtt);
            }
            args.putParcelableArrayList("", (ArrayList) emailYunAtts);
            intent.putExtra("data",args);
        }else {
            intent.putExtra("data", args);
        }
        CloudSelector.cacheSelection(selectedFiles);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * A retry from the reload view restarts at page 1.
     */
    private void reloadFromRetry() {
        reloadList(true);
    }

    /**
     * Builds the add popup from localized labels and routes a tap by comparing its label text. For
     * the personal cloud the popup appears only once rootFolder or folder is known, that is, after
     * the first list response at the top level.
     */
    private void showAddMenu() {

        if (isPersonalCloud()) {
            if (rootFolder != null || folder != null) {
                List<String> itemList = new ArrayList<>();
                String uploadFile = getContext().getString(R.string.cloud_upload_file);
                String addFromPC = getContext().getString(R.string.cloud_pc_upload);
                String createFolder = getContext().getString(R.string.create_folder);
                String batchEdit = getContext().getString(R.string.batch_editing);

                final ListPopup popup = new ListPopup();
                // With no category or the all category, upload and folder creation are offered;
                // otherwise only batch edit is. Batch edit appears in either case only when
                // fileList has rows.
                if (category == null || StringUtils2.isEqual(category, Category.all.name()
                )) {
                    itemList.add(uploadFile);
                    itemList.add(addFromPC);
                    itemList.add(createFolder);
                    if (!fileList.isEmpty()) {
                        itemList.add(batchEdit);
                    }
                } else {
                    if (!fileList.isEmpty()) {
                        itemList.add(batchEdit);
                    }
                }
                popup.setItems(getContext(), itemList);
                // Inside a non-empty folder the popup uses a different background drawable.
                if (folder != null && !fileList.isEmpty()) {
                    popup.setBackground(getContext(), R.drawable.bg_popup_mid);
                }
                // This popup anchors to rightButton, while the file-type popup in showUploadMenu
                // anchors to rightButton2.
                popup.show(rightButton, Gravity.TOP | Gravity.RIGHT);
                popup.setOnItemClickListener(new ListPopup.OnItemClickListener() {
                    @Override
                    public void onItemClick(String itemName) {
                        popup.dismiss();
                        if (StringUtils2.isEqual(uploadFile, itemName)) {
                            showUploadMenu();
                        } else if (StringUtils2.isEqual(addFromPC, itemName)) {
                            openWebViewer();
                        } else if (StringUtils2.isEqual(createFolder, itemName)) {
                            createFolder();
                        } else if (StringUtils2.isEqual(batchEdit, itemName)) {
                            openBatchEdit();
                        }
                    }
                });
            }
        } else {
            // The unit cloud menu has no batch edit entry but can copy files from the personal
            // cloud.
            List<String> itemList = new ArrayList<>();
            String uploadFile = getContext().getString(R.string.cloud_upload_file);
            String addFromPC = getContext().getString(R.string.cloud_pc_upload);
            String createFolder = getContext().getString(R.string.create_folder);
            String commonCloud = getContext().getString(R.string.personal_cloud_upload);

            final ListPopup popup = new ListPopup();
            itemList.add(uploadFile);
            itemList.add(addFromPC);
            itemList.add(commonCloud);
            itemList.add(createFolder);
            popup.setItems(getContext(), itemList);
            if (folder != null && !fileList.isEmpty()) {
                popup.setBackground(getContext(), R.drawable.bg_popup_mid);
            }
            popup.show(rightButton, Gravity.TOP | Gravity.RIGHT);
            popup.setOnItemClickListener(new ListPopup.OnItemClickListener() {
                @Override
                public void onItemClick(String itemName) {
                    popup.dismiss();
                    if (StringUtils2.isEqual(uploadFile, itemName)) {
                        showUploadMenu();
                    } else if (StringUtils2.isEqual(addFromPC, itemName)) {
                        openWebViewer();
                    } else if (StringUtils2.isEqual(createFolder, itemName)) {
                        createFolder();
                    } else if (StringUtils2.isEqual(commonCloud, itemName)) {
                        pickFromCloud();
                    }
                }
            });

        }
    }

    /**
     * Opens the cloud selector on the personal cloud with an empty supports list and hands the
     * chosen files to saveToCloud, which copies them into the current unit folder.
     */
    private void pickFromCloud() {
        ArrayList<String> supportList = new ArrayList<>();
        CloudSelector.select(getContext(), 1, CLOUD_TYPE.TYPE_PERSONAL_CLOUD
                .ordinal(), 0, supportList, new CloudSelector.OnSelectListener() {
            @Override
            public void onSelected(List<CloudDiskFile1> cloudList) {
                saveToCloud(cloudList);
            }
        });
    }

    /**
     * Copies the picked personal files, sent as one comma-joined resid string, into the open unit
     * folder ("0" at the top level). On a true result, a non-empty data list of failures shows a
     * partial-failure toast, and otherwise the server message is shown; in both cases the folder
     * reloads from page 1.
     */
    private void saveToCloud(List<CloudDiskFile1> selectedList) {
        String parentId = (folder == null) ? "0" : folder.getResid();

        ApiClientFactory.createBuilder().converter(new ResponseConverter() {
            @Override
            public Object convert(ResponseBody originBody) throws IOException {
                return parseBody(originBody);
            }

            public UnitCloudSaveResponse parseBody(ResponseBody body) throws IOException {
                String str = body.string();
                return parseUnitSaveResponse(str);
            }
        }).baseUrl("https://disk.example/").create(CloudApi.class)
                .saveToUnitCloud(userInfo.getPuid(),joinResids(selectedList),userInfo.getPuid(),parentId,token
                ).observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object response) {
                handleResult((Resource2) response);
            }

            public void handleResult(@Nullable Resource2<UnitCloudSaveResponse> resource) {
                if (resource.isLoading()) {
                    if (pageIndex == 1) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                    }
                } else if (resource.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    if (resource.data != null) {
                        if (resource.data.getResult()) {
                            List<SaveFailedResponse> responseList = resource.data.getData();
                            if(responseList != null && !responseList.isEmpty()){
                                ToastUtils2.showToast(getContext(),"部分文件保存失败");
                            }else{
                                ToastUtils2.showToast(getContext(), resource.data.getMsg());
                            }
                            loadList(true);
                        } else {
                            ToastUtils2.showToast(getContext(), resource.data.getMsg());
                        }
                    }
                } else if (resource.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Each file type in the popup opens its own picker; each picker's result is handled in
     * onActivityResult.
     */
    private void showUploadMenu() {
        final FileTypePopup popup = new FileTypePopup(getActivity(), rightButton2);
        popup.show();
        popup.setListener(new FileTypePopup.FileTypeListener() {
            @Override
            public void onAllSelected() {
                openFileManager();
            }

            @Override
            public void onPictureSelected() {
                openAlbum();
            }

            @Override
            public void onMusicSelected() {
                openDocuments("music");
            }

            @Override
            public void onVideoSelected() {
                openVideoPicker();
            }

            @Override
            public void onDocumentSelected() {
                openDocuments("document");
            }
        });
    }

    /**
     * The picked video comes back as the "video_uri" extra and becomes a one-item upload list.
     */
    private void openVideoPicker() {
        Intent intent = new Intent(getContext(), VideoSelectActivity.class);
        intent.putExtra("", 3);
        startActivityForResult(intent, REQUEST_PICK_VIDEO);
    }

    /**
     * The chosen images come back under "selectedBmp" and are turned into an upload list in
     * onActivityResult.
     */
    private void openAlbum() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), AlbumActivity.class);
        intent.putExtra("selectedBmp", (Serializable) selectedImages);
        intent.putExtra("canChooseOriginalImg", 0);
        intent.putExtra("imgMaxSize", Integer.MAX_VALUE);
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * The folder id falls back from folder to rootFolder to "0", in the same order that
     * openFileManager and openUpload use, so uploads land in the open folder.
     */
    private void openDocuments(String type) {
        Intent intent = new Intent(getContext(), CategoryDocumentsListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("documentType", type);
        bundle.putInt("", cloudType);
        bundle.putInt("mode", 0);
        if (folder == null) {
            if (rootFolder != null)
                bundle.putString("folderId", rootFolder.getResid());
            else
                bundle.putString("folderId", "0");
        } else {
            bundle.putString("folderId", folder.getResid());
        }
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_DOCUMENTS);
    }

    private void openFileManager() {
        Intent intent = new Intent(getContext(), FileManagerActivity.class);
        intent.putExtra("mode", 0);
        intent.putExtra("", cloudType);
        if (folder == null) {
            if (rootFolder != null)
                intent.putExtra("folderId", rootFolder.getResid());
            else
                intent.putExtra("folderId", "0");

        } else {
            intent.putExtra("folderId", folder.getResid());
        }
        startActivityForResult(intent, REQUEST_FILE_MANAGER);
    }

    /**
     * Opens the PC-upload web page for the open folder; an empty URL from ApiUrls stops here. A
     * return from the page with any result reloads the list from page 1.
     */
    private void openWebViewer() {
        String resId = EMPTY_TEXT;
        if (folder == null) {
            if (rootFolder != null) {
                resId = rootFolder.getResid();
            }
        } else {
            resId = folder.getResid();
        }
        WebViewerParams webParams = new WebViewerParams();
        String url;
        if (isPersonalCloud()) {
            url = ApiUrls.getPersonalPcUploadUrl(resId);
        } else {
            url = ApiUrls.getUnitPcUploadUrl(resId);
        }
        if (StringUtils2.isEmpty(url)) {
            return;
        }
        webParams.setUrl(url);
        webParams.setUseClientTool(0);
        webParams.setToolbarType(0);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webParams);
        startActivityForResult(intent, REQUEST_WEB_VIEWER);
    }

    /**
     * Starts the document list screen with no extras under the web viewer request code, so a
     * return from it also reloads the list.
     */
    private void openCategoryDocuments() {
        Intent intent = new Intent(getContext(), CategoryDocumentsListActivity.class);
        startActivityForResult(intent, REQUEST_WEB_VIEWER);
    }

    /**
     * Mode 0 with no edit item creates a folder; the new folder comes back as "editItem" and is
     * put at the top of the list.
     */
    private void createFolder() {
        openEditActivity(null, 0, REQUEST_CREATE_FOLDER);
    }

    /**
     * Offers a destination for one file. In search results the file's own parent folder is passed
     * instead of this fragment's folder. A RESULT_CANCELED carrying "list" replaces fileList.
     */
    private void moveFile(CloudDiskFile1 file) {
        Intent intent = new Intent(getContext(), CloudChooseFolderActivity.class);
        Bundle bundle = new Bundle();
        List<CloudDiskFile1> selectedList = new ArrayList<>();
        selectedList.add(file);
        bundle.putParcelableArrayList("moveList", (ArrayList<CloudDiskFile1>) selectedList);
        if (comeFrom == COME_FROM_SEARCH) {
            intent.putExtra("parentItem", file.getParentFolder());
        } else {
            if (folder == null) intent.putExtra("parentItem", rootFolder);
            else
                intent.putExtra("parentItem", folder);
        }
        bundle.putInt("", cloudType);
        bundle.putInt("yunPanType", cloudType);
        intent.putExtra("token", token);
        intent.putExtra("mode", editMode);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_MOVE);
    }

    /**
     * Mode 1 edits the given item. onActivityResult does not handle REQUEST_RENAME; names in the
     * list change through refreshEditFile when a CloudDiskSelection event carries the file.
     */
    private void renameFile(CloudDiskFile1 reNameFile) {
        openEditActivity(reNameFile, 1, REQUEST_RENAME);
    }

    /**
     * Deletes only after the positive button is pressed; cancel just closes the dialog.
     */
    private void confirmDelete(final CloudDiskFile1 file) {
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setMessage(getResources().getString(R.string.cloud_delete));
        dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
            }
        });
        dialog.setPositiveButton(getResources().getString(R.string.delete), new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                deleteFile(file);
            }
        });
        dialog.show();


    }

    /**
     * Personal and unit entries use different endpoints; both remove the row by resid only when
     * the server reports a true result.
     */
    private void deleteFile(CloudDiskFile1 file) {
        if(isPersonalCloud()){
            deleteCloudFile(file);
        }else {
            deleteFolder(file);
        }
    }

    /**
     * Deletes a unit cloud entry by resid, with the loading view shown while the request runs.
     */
    private void deleteFolder(final CloudDiskFile1 file) {
        ApiClientFactory.createBuilder().converter(new ResponseConverter() {
            @Override
            public Object convert(ResponseBody originBody) throws IOException {
                return parseBody(originBody);
            }

            public CloudBaseResponse parseBody(ResponseBody body) throws IOException {
                String str = body.string();
                return parseBaseResponse(str);
            }
        }).baseUrl("https://disk.example/").create(CloudApi.class).deleteUnitFile(userInfo.getPuid(),
                file.getResid(), token).observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object response) {
                handleResult((Resource2) response);
            }

            public void handleResult(@Nullable Resource2<CloudBaseResponse> resource) {
                if (resource.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (resource.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    if(resource.data != null ){
                        if(resource.data.getResult()){
                            removeFromList(file);
                        }
                    }
                } else if (resource.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    private CloudBaseResponse parseBaseResponse(String jsonStr){
        CloudBaseResponse baseResponse = JsonParser.getInstance().fromJson(jsonStr, CloudBaseResponse.class);
        return baseResponse;
    }

    /**
     * Deletes a personal cloud entry; on this path the loading view stays hidden while the request
     * runs.
     */
    private void deleteCloudFile(final CloudDiskFile1 file) {
        ApiClientFactory.createBuilder().converter(new ResponseConverter() {
            @Override
            public Object convert(ResponseBody originBody) throws IOException {
                return parseBody(originBody);
            }

            public CloudBaseResponse parseBody(ResponseBody body) throws IOException {
                String str = body.string();
                return parseBaseResponse(str);
            }
        }).baseUrl("https://disk.example/").create(CloudApi.class).deletePersonalFile(userInfo.getPuid(),file.getResid(),token).observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object response) {
                handleResult((Resource2) response);
            }

            public void handleResult(@Nullable Resource2<CloudBaseResponse> resource) {
                if (resource.isLoading()) {
                    loadingView.setVisibility(View.GONE);
                } else if (resource.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    if(resource.data != null ){
                        if(resource.data.getResult()){
                            removeFromList(file);
                        }
                    }
                } else if (resource.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void openDetails(CloudDiskFile1 file) {
        Intent intent = new Intent(getContext(), CloudDetailsActivity.class);
        intent.putExtra("cloudFile", file);
        intent.putExtra("token", token);
        startActivity(intent);
    }

    /**
     * Shared launcher for create and rename: mode 0 creates and mode 1 renames editItem, inside
     * folder or, at the top level, rootFolder.
     */
    private void openEditActivity(CloudDiskFile1 editItem, int mode, int requestCode) {
        Intent intent = new Intent(getContext(), CloudEditActivity.class);
        if (folder == null) {
            intent.putExtra("folder", rootFolder);
        } else {
            intent.putExtra("folder", folder);
        }
        intent.putExtra("token", token);
        intent.putExtra("editItem", editItem);
        intent.putExtra("", cloudType);
        intent.putExtra("yunPanType", cloudType);
        intent.putExtra("mode", mode);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Opens a folder in a separate CloudFileListActivity with comeFrom reset to 0, so a folder
     * reached from search is browsed normally. In selection mode, its RESULT_OK is passed up and
     * finishes this activity too.
     */
    private void openFolder(CloudDiskFile1 file) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("folder", file);
        bundle.putInt("editMode", editMode);
        bundle.putInt("comeFrom", 0);
        bundle.putString("token", token);
        bundle.putInt("maxSelect", maxSelect);
        bundle.putInt("folderEnable", folderEnable);
        bundle.putInt("", cloudType);
        bundle.putBoolean("isSuperAdmin", superAdmin);
        bundle.putInt("titleClickAble", titleClickable);
        bundle.putStringArrayList("supports", (ArrayList<String>) supports);

        Intent intent = new Intent(getContext(), CloudFileListActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_FILE_LIST);
    }

    /**
     * Pushes a new CloudFragment for the folder into the same container with the same mode and
     * settings, so the shared selection and the container's listeners carry over.
     */
    private void openSubFolder(CloudDiskFile1 file) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("folder", file);
        bundle.putInt("editMode", editMode);
        bundle.putInt("comeFrom", comeFrom);
        bundle.putString("token", token);
        bundle.putInt("maxSelect", maxSelect);
        bundle.putInt("folderEnable", folderEnable);
        bundle.putInt("titleClickAble", titleClickable);
        bundle.putInt("", cloudType);
        bundle.putBoolean("isSuperAdmin", superAdmin);
        bundle.putStringArrayList("supports", (ArrayList<String>) supports);
        CloudFragment fragment = new CloudFragment();
        fragment.setArguments(bundle);
        getFragmentContainer().addFragment(fragment, false);
    }

    /**
     * Routes each child screen's result by request code; results for REQUEST_RENAME are not
     * handled here.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_RENAME) {
            if (requestCode == REQUEST_CREATE_FOLDER) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        CloudDiskFile1 file = data.getParcelableExtra("editItem");
                        // A newly created folder goes to position 0.
                        addFileToTop(file);
                    }
                }
            } else if (requestCode == REQUEST_FILE_MANAGER || requestCode == REQUEST_DOCUMENTS) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        List<CloudDiskFile1> selectionList = data.getParcelableArrayListExtra
                                ("data");
                        if (selectionList == null) {
                            return;
                        }
                        // Uploaded files are inserted after the leading folders by insertFiles.
                        insertFiles((ArrayList<CloudDiskFile1>) selectionList);
                    }
                }
            } else {
                if (requestCode == REQUEST_WEB_VIEWER) {
                    reloadList(true);
                } else if (requestCode == REQUEST_BATCH_EDIT || requestCode == REQUEST_MOVE) {
                    if (resultCode == Activity.RESULT_OK) {
                        // 成功时此处不做处理
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        // A cancelled batch edit or move hands back the list it ended with, which
                        // replaces fileList outside search mode; RESULT_OK leaves the list as it
                        // is.
                        if (comeFrom != COME_FROM_SEARCH && data != null) {
                            ArrayList<CloudDiskFile1> list = data.getParcelableArrayListExtra
                                    ("list");
                            if (list == null) {
                                return;
                            }
                            fileList.clear();
                            fileList.addAll(list);
                            fileAdapter.notifyDataSetChanged();
                        }
                    }
                } else if (requestCode == REQUEST_SEARCH) {
                    if (resultCode == Activity.RESULT_OK) {
                        if (data != null) {
                            getActivity().setResult(Activity.RESULT_OK, data);
                            getActivity().finish();
                        }
                    }
                } else if (requestCode == REQUEST_ALBUM) {
                    if (resultCode == Activity.RESULT_OK) {
                        if (data != null) {
                            // Image paths become ImportFileInfo entries, and the upload screen is
                            // opened 200 ms later through handler.
                            List<ImageItem> files = (List<ImageItem>) data.getSerializableExtra("selectedBmp");
                            final List<ImportFileInfo> infos = new ArrayList<>();
                            for (ImageItem imageItem : files) {
                                infos.add(new ImportFileInfo(imageItem.getImagePath()));
                            }
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    openUpload(infos);
                                }
                            }, 200);
                        }
                    }
                } else if (requestCode == REQUEST_UPLOAD) {
                    if (resultCode == Activity.RESULT_OK) {
                        if (data != null) {
                            ArrayList selectedFiles = data.getParcelableArrayListExtra("data");
                            insertFiles(selectedFiles);
                        }
                    }
                } else if (requestCode == REQUEST_PICK_FILE) {
                    if (resultCode == Activity.RESULT_OK) {
                        Uri uri = data.getData();
                        handlePickedUri(uri);
                    }
                } else if (requestCode == REQUEST_PICK_VIDEO) {
                    if (resultCode == Activity.RESULT_OK) {
                        String videoSrc = data.getStringExtra("video_uri");
                        List<ImportFileInfo> infos = new ArrayList<>();
                        infos.add(new ImportFileInfo(videoSrc));
                        openUpload(infos);
                    }
                } else if (requestCode == REQUEST_CATEGORY) {
                    if (resultCode == Activity.RESULT_OK) {
                        if (data != null) {
                            // Only selection mode passes the category screen's picks up; in browse
                            // mode its RESULT_OK is ignored.
                            if (editMode == 1) {
                                getActivity().setResult(Activity.RESULT_OK, data);
                                getActivity().finish();
                            }
                        }
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        if (data != null) {
                            // On cancel the category screen returns its selection, which replaces
                            // the shared selection so that picks made there are kept.
                            Bundle info = data.getBundleExtra("data");
                            if (info != null) {
                                List<CloudDiskFile1> oldSelectedCloudList = info
                                        .getParcelableArrayList("selectedCloudList");
                                ((CloudSelectionFragment) getFragmentContainer()).setSelectedList(oldSelectedCloudList);
                            }
                        }
                    }
                } else if (requestCode == REQUEST_CHOOSE_FOLDER) {
                    if (resultCode == Activity.RESULT_OK) {
                        if (data != null) {
                            CloudDiskFile1 targetFolder = data.getParcelableExtra
                                    ("folder");
                            pasteToFolder(targetFolder);
                        }
                    }
                } else if (requestCode == REQUEST_FILE_LIST) {
                    if (resultCode == Activity.RESULT_OK) {
                        if (data != null) {
                            if (editMode == 1) {
                                getActivity().setResult(Activity.RESULT_OK, data);
                                getActivity().finish();
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Resolves a content Uri to a file path through the MediaStore DATA column and uploads that
     * path. A missing column closes the cursor and uploads nothing, and a null cursor does nothing
     * at all.
     */
    private void handlePickedUri(Uri uri) {
        ContentResolver resolver = getContext().getContentResolver();
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) {
            String path = EMPTY_TEXT;
            if (cursor.moveToFirst()) {
                try {
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                } catch (Exception e) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    return;
                }
            }
            cursor.close();
            List<ImportFileInfo> infos = new ArrayList<>();
            infos.add(new ImportFileInfo(path));
            openUpload(infos);
        }
    }

    /**
     * The upload list is stored as a Serializable ArrayList under "selectFile", with the
     * destination folder id resolved the same way as in openDocuments; the returned "data" list is
     * inserted by insertFiles.
     */
    private void openUpload(List<ImportFileInfo> uploadList) {
        Intent intent = new Intent(getContext(), UploadListActivity.class);
        ArrayList list = new ArrayList();
        list.addAll(uploadList);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectFile", list);
        bundle.putInt("", cloudType);
        bundle.putInt("mode", 0);
        if (folder == null) {
            if (rootFolder != null)
                bundle.putString("folderId", rootFolder.getResid());
            else
                bundle.putString("folderId", "0");
        } else {
            bundle.putString("folderId", folder.getResid());
        }
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_UPLOAD);
    }

    /**
     * Inserts the new entries at findInsertIndex; a result of -1 skips the insertion and leaves
     * the list untouched.
     */
    private void insertFiles(ArrayList<CloudDiskFile1> selectedFiles) {
        int index = findInsertIndex();
        if (index == -1) {
            return;
        }
        fileList.addAll(index, selectedFiles);
        fileAdapter.notifyDataSetChanged();
        refreshEmptyState();
    }

    private void addFileToTop(CloudDiskFile1 file) {
        fileList.add(0, file);
        fileAdapter.notifyDataSetChanged();
        refreshEmptyState();
    }

    /**
     * Renames the first row with the same resid; if no row matches, the list is left alone.
     */
    private void updateFileName(CloudDiskFile1 file) {
        for (CloudDiskFile1 cloudDiskFile : fileList) {
            if (StringUtils2.isEqual(file.getResid(), cloudDiskFile.getResid())) {
                cloudDiskFile.setName(file.getName());
                fileAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    // 目录优先级比文件高
    public int findInsertIndex() {
        // Scans from the top until the first file. fIndex ends at the last folder before that
        // file, and dIndex at the file itself. Example: folder, folder, file, file gives fIndex 1
        // and dIndex 2, so 2 is returned. When that last folder sits at index 9, -1 is returned.
        // In a non-empty list with no file, dIndex stays 0.
        if (fileList.isEmpty()) {
            // 列表为空，则从头开始插入
            return 0;
        }
        int fIndex = 0; // 文件夹结束索引
        int dIndex = 0; // 文件开始索引
        for (CloudDiskFile1 disk : fileList) {
            if (!disk.isIsfile()) {
                // 是文件夹
                fIndex = fileList.indexOf(disk);
            }
            if (disk.isIsfile()) {
                // 第一次遇到文件，跳出
                dIndex = fileList.indexOf(disk);
                break;
            }
        }
        int insert = fIndex + 1;
        if (insert == 10) {
            return -1;
        }

        return dIndex;
    }

    /**
     * Also reached from loadMoreListener and reloadList with the stored keyword. A new keyword
     * restarts at page 1. The adapter receives the keyword even when it is empty, but an empty
     * keyword sends no request.
     */
    public void searchFiles(String text) {
        if (!StringUtils2.isEqual(keyword, text)) {
            searchPage = 1;
        }
        keyword = text;
        fileAdapter.setComeFrom(comeFrom);
        fileAdapter.setKeyword(keyword);
        if (StringUtils2.isEmpty(text)) {
            return;
        }
        int pageNumber = searchPage;
        if (searchPage == 1) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
        // Destroyed first so that each search builds a new loader with the new URL.
        getLoaderManager().destroyLoader(LOADER_SEARCH);
        Bundle args = new Bundle();
        String url;
        if (isPersonalCloud()) {
            url = ApiUrls.getPersonalSearchUrl(userInfo.getPuid(), text, PAGE_SIZE, token, pageNumber);
        } else {
            url = ApiUrls.getUnitSearchUrl(userInfo.getPuid(), text, PAGE_SIZE, token, pageNumber);
        }
        args.putString("apiUrl", url);
        getLoaderManager().initLoader
                (LOADER_SEARCH, args, new CloudLoaderCallbacks());
    }

    /**
     * Toasts the message for every upload result, success included, because parseResult sets the
     * message on both outcomes.
     */
    private void showError(Result result) {
        ToastUtils2.showToast(getContext(), result.getMessage());
    }

    /**
     * Loader counterpart of handleListResponse for share listings. Status 1 merges the page and
     * advances resultPage after a full page of 500; any other status toasts the message.
     */
    private void handleListResult(Result result) {
        if (result.getStatus() == 1) {
            List<CloudDiskFile1> data = (List<CloudDiskFile1>) result.getData();

            if (resultPage == 1) {
                fileList.clear();
            }
            if (data.size() < PAGE_SIZE) {
                recyclerView.loadMoreFinish(false, false);
                loadMoreView.onLoadFinish(false, false);
            } else {
                resultPage++;
                recyclerView.loadMoreFinish(false, true);
                loadMoreView.onLoadFinish(false, true);
            }
            removeDuplicates(data);
            fileList.addAll(data);
            fileAdapter.notifyDataSetChanged();
            refreshEmptyState();
            updateButtons();
        } else {
            ToastUtils2.showToast(getContext(), result.getMessage());
        }
    }

    /**
     * In selection mode every selected folder gets the same FolderShare and the picks are
     * returned. While browsing, the open folder gets the FolderShare and is forwarded to chat.
     */
    private void handleShareResult(Result result) {
        if (result.getStatus() == 1) {
            FolderShare folderShare = (FolderShare) result.getData();
            if (editMode == 1) {
                List<CloudDiskFile1> files = getSelectedFiles();
                for (CloudDiskFile1 file : files) {
                    if (!file.isIsfile()) {
                        file.setShareInfo(folderShare);
                    }
                }
                finishWithSelection((ArrayList<CloudDiskFile1>) files);
            } else {
                folder.setShareInfo(folderShare);
                shareToChat(folder);
            }
        } else {
            ToastUtils2.showToast(getContext(), result.getMessage());
        }
    }

    /**
     * Wraps the file, which carries its share info, and the current user in a SourceData and hands
     * it to ForwardHelper.
     */
    private void shareToChat(CloudDiskFile1 file) {
        SourceData data = new SourceData();
        data.setSourceType(38);
        data.setCloudDiskFile(file);
        data.setUser(userInfo);
        ForwardHelper.forward(getContext(), data);
    }

    /**
     * Removes the first row whose resid matches, and refreshes the empty state even when nothing
     * matched.
     */
    private void removeFromList(CloudDiskFile1 disk) {
        Iterator<CloudDiskFile1> it = fileList.iterator();
        while (it.hasNext()) {
            CloudDiskFile1 selectedFile = it.next();
            if (StringUtils2.isEqual(disk.getResid(), selectedFile.getResid())) {
                it.remove();
                fileAdapter.notifyDataSetChanged();
                break;
            }
        }
        refreshEmptyState();
    }

    /**
     * Same merge as handleListResult, but for search pages and searchPage; updateButtons runs
     * through refreshEmptyState.
     */
    private void handleSearchResult(Result result) {
        if (result.getStatus() == 1) {
            List<CloudDiskFile1> data = (List<CloudDiskFile1>) result.getData();
            if (searchPage == 1) {
                fileList.clear();
            }
            if (data.size() < PAGE_SIZE) {
                recyclerView.loadMoreFinish(false, false);
                loadMoreView.onLoadFinish(false, false);
            } else {
                searchPage++;
                recyclerView.loadMoreFinish(false, true);
                loadMoreView.onLoadFinish(false, true);
            }
            removeDuplicates(data);
            fileList.addAll(data);
            fileAdapter.notifyDataSetChanged();
            refreshEmptyState();
        } else {
            ToastUtils2.showToast(getContext(), result.getMessage());
        }
    }

    /**
     * LOADER_OTHER results are dropped here.
     */
    private void ignoreResult(Result result) {
    }

    private void ignoreWithFlag(String flag, boolean error) {
    }

    /**
     * Drops every entry of the new page whose resid is already in fileList; for example, with rows
     * a and b shown, an incoming page b, c leaves only c. It also copies the open folder's share
     * info onto each incoming folder, so a subfolder opened from a share listing can build its own
     * share-list URL.
     */
    private void removeDuplicates(List<CloudDiskFile1> diskList) {
        Iterator<CloudDiskFile1> it1 = diskList.iterator();
        while (it1.hasNext()) {
            CloudDiskFile1 currentFile = it1.next();
            if (!currentFile.isIsfile() && folder != null) {
                currentFile.setShareInfo(folder.getShareInfo());
            }
            for (CloudDiskFile1 file1 : fileList) {
                if (StringUtils2.isEqual(file1.getResid(), currentFile.getResid())) {
                    it1.remove();
                }
            }
        }
    }

    /**
     * A blank curDir falls back to resid "0", the same parent id that loadUnitList uses at the top
     * level.
     */
    private void createRootFolder(String resid) {
        rootFolder = new CloudDiskFile1();
        rootFolder.setName(getString(R.string.comment_root_folder));
        String resId = StringUtils2.isBlank(resid) ? "0" : resid;
        rootFolder.setResid(resId);
    }

    /**
     * Runs after changes to fileList: it re-evaluates the footer and the buttons, then, for an
     * empty list, shows the selection-mode tip or the empty view with mode-specific text. The
     * search bar stays hidden in search and share modes whatever the list holds.
     */
    private void refreshEmptyState() {
        checkLoadMore();
        updateButtons();
        if (fileList == null || fileList.isEmpty()) {
            if (comeFrom == COME_FROM_SEARCH || comeFrom == COME_FROM_SHARE) {
                searchBar.hide();
            } else {
                searchBar.show();
            }
            if (editMode == 1) {
                selectNoFileTip.setVisibility(View.VISIBLE);
            }else {
                emptyView.setVisibility(View.VISIBLE);
                if (comeFrom == COME_FROM_SEARCH) {
                    noDataTip.setText(R.string.search_none);
                } else if (comeFrom == COME_FROM_SHARE) {
                    noDataTip.setText(R.string.no_share_file_tip);
                } else {
                    noDataTip.setText(R.string.no_cloud_file_tip);
                }
            }
        } else {
            selectNoFileTip.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            if (comeFrom == COME_FROM_SEARCH || comeFrom == COME_FROM_SHARE) {
                searchBar.hide();
            } else {
                searchBar.show();
            }
        }
    }

    /**
     * Maps the JSON result flag to status 1 or 0 and copies msg; a blank body or invalid JSON
     * leaves the Result as the loader produced it.
     */
    private void parseResult(Result result) {
        String json = result.getRawData();
        if (StringUtils2.isEmpty(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            boolean success = object.optBoolean("result");
            String msg = object.optString("msg");
            if (success) {
                result.setStatus(1);
                result.setMessage(msg);
            } else {
                result.setMessage(msg);
                result.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On success the data object becomes a FolderShare on the Result. Because LOADER_SHARE_FOLDER
     * falls through to parseResult, the status is then set again and the message filled in.
     */
    private void parseShareResult(Result result) {
        String json = result.getRawData();
        if (StringUtils2.isEmpty(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            boolean success = object.optBoolean("result");
            String msg = object.optString("msg");
            if (success) {
                result.setStatus(1);
                JSONObject data = object.optJSONObject("data");
                FolderShare shareInfo = (FolderShare) JsonParser.getInstance().fromJson(data.toString(), FolderShare.class);
                result.setData(shareInfo);
            } else {
                result.setMessage(msg);
                result.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the data array into files linked to the open folder, or to rootFolder, as
     * handleListResponse does; a true result without a data array leaves the status unset.
     */
    private void parseSearchJson(Context context, Result result) {
        String json = result.getRawData();
        if (StringUtils2.isEmpty(json)) {
            return;
        }
        try {
            List<CloudDiskFile1> list = new ArrayList<>();
            JSONObject object = new JSONObject(json);
            boolean success = object.optBoolean("result");

            if (success) {
                JSONArray data = object.optJSONArray("data");
                if (data != null) {
                    List<CloudDiskFile1> result1 = (List<CloudDiskFile1>) JsonParser.getInstance().fromJson(data.toString(),
                            new TypeToken<List<CloudDiskFile1>>() {
                            }.getType());

                    for (CloudDiskFile1 subFolder : result1) {
                        JSONObject object1 = new JSONObject();
                        object1.put("objectId", subFolder.getObjectId());
                        if (folder == null) {
                            subFolder.setParentPath(object1.toString());
                            subFolder.setParent(rootFolder);
                        } else {
                            subFolder.setParentPath(object1.toString());
                            subFolder.setParent(folder);
                        }
                    }
                    list.addAll(result1);

                    result.setData(list);
                    result.setStatus(1);
                }
            } else {
                result.setData(list);
                result.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used for share listings. At the top level it rebuilds rootFolder from curDir on every page
     * before linking entries to it. The Result then carries either the list with status 1, or an
     * empty list, msg and status 0.
     */
    private void parseListJson(Context context, Result result) {
        String json = result.getRawData();
        if (StringUtils2.isEmpty(json)) {
            return;
        }
        try {
            List<CloudDiskFile1> list = new ArrayList<>();
            JSONObject object = new JSONObject(json);
            boolean success = object.optBoolean("result");
            String msg = object.optString("msg");
            if (success) {
                JSONArray data = object.optJSONArray("data");
                String curDir = object.optString("curDir");
                if(folder == null) {
                    createRootFolder(curDir);
                }
                if (data != null) {
                    List<CloudDiskFile1> resultList = (List<CloudDiskFile1>) JsonParser.getInstance().fromJson(data.toString(),
                            new TypeToken<List<CloudDiskFile1>>() {
                            }.getType());

                    for (CloudDiskFile1 subFolder : resultList) {
                        JSONObject object1 = new JSONObject();
                        object1.put("objectId", subFolder.getObjectId());
                        if (folder == null) {
                            subFolder.setParentPath(object1.toString());
                            subFolder.setParent(rootFolder);
                        } else {
                            subFolder.setParentPath(object1.toString());
                            subFolder.setParent(folder);
                        }
                    }
                    list.addAll(resultList);
                    result.setData(list);
                    result.setStatus(1);
                }
            } else {
                result.setData(list);
                result.setMessage(msg);
                result.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A new instance is passed to each initLoader call; the entity constructor is the one used for
     * LOADER_UPLOAD, so that onCreateLoader can build a multipart DataLoader.
     */
    private class CloudLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        private CloudDiskFile1 folder;

        private MultipartEntity entity;

        public CloudLoaderCallbacks() {

        }

        public CloudLoaderCallbacks(CloudDiskFile1 folder) {
            this.folder = folder;
        }

        public CloudLoaderCallbacks(MultipartEntity entity) {
            this.entity = entity;
        }

        /**
         * Every loader takes its URL from the "apiUrl" argument and gets a LoaderCompleteHandler
         * that fills in the Result's status, message and data.
         */
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader;
            switch (id) {
                case LOADER_SEARCH:
                case LOADER_OTHER:
                case LOADER_SHARE_FOLDER:
                case LOADER_LIST:
                    loader = new DataLoader(getContext(), args);
                    break;
                case LOADER_UPLOAD:
                    loader = new DataLoader(getContext(), args, entity);
                    break;
                default:
                    loader = null;
                    break;
            }
            loader.setOnCompleteListener(new LoaderCompleteHandler());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            deliverResult(loader, (Result) data);
        }

        /**
         * Destroys the finished loader first, so the next initLoader with this id builds a fresh
         * loader with new arguments; then it clears the loading and retry views and routes the
         * result by id.
         */
        public void deliverResult(Loader<Result> loader, Result result) {
            getLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            reloadView.setVisibility(View.GONE);
            switch (loader.getId()) {
                case LOADER_SEARCH:
                    handleSearchResult(result);
                    break;
                case LOADER_OTHER:
                    ignoreResult(result);
                    break;
                case LOADER_SHARE_FOLDER:
                    handleShareResult(result);
                    break;
                case LOADER_LIST:
                    handleListResult(result);
                    break;
                case LOADER_UPLOAD:
                    showError(result);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    }

    /**
     * Parses the raw JSON into status, message and data, choosing the parser by loader id; the
     * handle methods read these fields.
     */
    private class LoaderCompleteHandler implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            switch (id) {
                case LOADER_SEARCH:
                    parseSearchJson(context, result);
                    break;
                case LOADER_OTHER:
                case LOADER_LIST:
                    parseListJson(context, result);
                    break;
                case LOADER_SHARE_FOLDER:
                    parseShareResult(result);
                    // 继续执行通用结果解析
                case LOADER_UPLOAD:
                    parseResult(result);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sets the two right buttons for the mode. While browsing, the share button shows only inside
     * a folder with rows, and the second button adds content; in share mode it saves the share
     * instead and is hidden when the list is empty or the share's owner is the current user. In
     * selection mode the share button hides, and the second button confirms, labelled with the
     * count, e.g. three picks show the OK text followed by (3).
     */
    public void updateButtons() {
        if (editMode == 0) {
            if (folder == null) {
                rightButton.setVisibility(View.GONE);
            } else {
                if (!fileList.isEmpty()) {
                    rightButton.setVisibility(View.VISIBLE);
                } else {
                    rightButton.setVisibility(View.GONE);
                }
            }
            if (comeFrom != COME_FROM_SHARE) {
                rightButton2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_group_add, 0, 0, 0);
                rightButton2.setVisibility(View.VISIBLE);
                rightButton2.setOnClickListener(clickListener);
            } else {
                // 查看分享列表
                if (comeFrom == COME_FROM_SHARE) {
                    rightButton2.setText(EMPTY_HINT);
                    rightButton2.setTextSize(10);
                    rightButton2.setTextColor(Color.parseColor(EMPTY_HINT));
                    rightButton2.setBackgroundResource(R.drawable.blue_btn_border_top5_left5);
                    rightButton2.setVisibility(View.VISIBLE);
                    rightButton2.setClickable(true);
                    if (!fileList.isEmpty()) {
                        if (folder.getShareInfo() != null && StringUtils2.isEqual(folder
                                .getShareInfo().getOwner(), userInfo.getPuid())) {
                            rightButton2.setVisibility(View.GONE);
                        } else {
                            rightButton2.setVisibility(View.VISIBLE);
                        }
                    } else {
                        rightButton2.setVisibility(View.GONE);
                    }
                    rightButton2.setOnClickListener(clickListener);
                }
            }
        } else {
            rightButton.setVisibility(View.GONE);

            if (comeFrom != COME_FROM_SHARE) {
                if (fileList != null && !fileList.isEmpty())
                    rightButton2.setVisibility(View.VISIBLE);
                else
                    rightButton2.setVisibility(View.GONE);

            }
            // getString and getResources need an attached fragment and throw IllegalStateException
            // otherwise, so a detached fragment stops here.
            if (!isAdded()) {
                return;
            }
            if (!((CloudSelectionFragment) getFragmentContainer()).getSelectedFiles().isEmpty()) {
                rightButton2.setText(getString(R.string.comment_ok) +
                        "(" + ((CloudSelectionFragment) getFragmentContainer()).getSelectedFiles().size() + ")");
                rightButton2.setTextColor(getResources().getColor(R.color
                        .blue_0099ff));
            } else {
                rightButton2.setText(getString(R.string.comment_ok));
                rightButton2.setTextColor(getResources().getColor(R.color
                        .normal_gray));
            }
            rightButton2.setOnClickListener(clickListener);
            rightButton.setOnClickListener(clickListener);
        }
    }

    /**
     * EventBus delivers each CloudDiskSelection to both subscriber methods, so one event reloads
     * the list from page 1 and also renames the file it carries.
     */
    @Subscribe
    public void refreshCloudList(CloudDiskSelection event) {
        reloadList(true);
    }

    @Subscribe
    public void refreshEditFile(CloudDiskSelection event) {
        CloudDiskFile1 file = event.getSelectedFile();
        if (file != null) {
            updateFileName(file);
        }
    }

    /**
     * Unregisters from EventBus, pairing the register call in onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        pageIndex = 1;
        EventBus.getDefault().unregister(this);
    }
}

/*
 * Shows a paged feed of group topics, friends' notes and subject pages with interleaved
 * recommendation blocks, and routes item actions to detail screens, editors, forwarding and server
 * calls. loadDynamicPage resolves the feed type, then starts a local cache read and a network
 * loader, plus a recommendation loader on page one; all of them write into dynamicItems, the list
 * the adapter shows. The paging fields are reset together before every reload from page one.
 * EventBus handlers, registered from onCreate to onDestroy, patch rows when notes or topics change
 * elsewhere. A non-null shareCallback switches to a search mode where friendGroupId carries the
 * keyword.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.util.DialogManager;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment3;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.util.ContactSelectionHolder;
import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ContactCacheManager;
import com.elnoren.mobile.contacts.PersonGroup;
import com.elnoren.mobile.contacts.ui.ContactSelectFragment;
import com.elnoren.mobile.contacts.ui.ValidateFriendActivity;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicGroup;
import com.elnoren.mobile.group.DynamicNote;
import com.elnoren.mobile.group.DynamicPersonInfo;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.DynamicRecommendList;
import com.elnoren.mobile.group.DynamicSubject;
import com.elnoren.mobile.group.DynamicTopic;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Group4Newest;
import com.elnoren.mobile.group.DynamicRefreshManager;
import com.elnoren.mobile.group.GroupUnreadMessage;
import com.elnoren.mobile.group.HomeGroupContainerActivity;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.PraiseTask;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.TDynamicRecommendData;
import com.elnoren.mobile.group.TDynamicRecommendList;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.group.TopicPraiseNotifier;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.branch.AppLauncher;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.dao.GroupDao;
import com.elnoren.mobile.group.dao.RecentPictureDao;
import com.elnoren.mobile.group.ui.CreateTopicActivity;
import com.elnoren.mobile.group.ui.ForwardHistoryHelper;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.group.ui.JoinGroupHelper;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.group.ui.TopicOpenedEvent;
import com.elnoren.mobile.login.LoginHelper;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.main.NewFeatureCoverManager;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.main.Model.BackTopEvent;
import com.elnoren.mobile.note.AttNote;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.DynamicItemListener;
import com.elnoren.mobile.note.DynamicListLoader;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteGroup;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteNotifier;
import com.elnoren.mobile.note.NoteSyncManager;
import com.elnoren.mobile.note.RecommendLoader;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.dao.NoteImageDao;
import com.elnoren.mobile.note.event.DynamicItemClickEvent;
import com.elnoren.mobile.note.event.NoteAttachmentUpdateEvent;
import com.elnoren.mobile.note.event.NoteDeleteEvent;
import com.elnoren.mobile.note.event.NoteListRefreshEvent;
import com.elnoren.mobile.note.event.NoteMovedEvent;
import com.elnoren.mobile.note.event.NoteOpenEvent;
import com.elnoren.mobile.note.event.NoteSaveEvent;
import com.elnoren.mobile.note.event.ReadCountEvent;
import com.elnoren.mobile.note.event.YearChangedEvent;
import com.elnoren.mobile.note.event.TopicDeletedEvent;
import com.elnoren.mobile.note.event.UserShieldEvent;
import com.elnoren.mobile.note.sync.DynamicCacheManager;
import com.elnoren.mobile.note.widget.CreateMenuHelper;
import com.elnoren.mobile.note.widget.DynamicListTitleBar;
import com.elnoren.mobile.note.widget.DynamicRecommendView;
import com.elnoren.mobile.note.widget.FloatListRelativeLayout;
import com.elnoren.mobile.note.widget.FloatListView;
import com.elnoren.mobile.note.widget.NoteListListener;
import com.elnoren.mobile.note.widget.NoteListTitleBar;
import com.elnoren.mobile.note.widget.ShareDynamicItemView;
import com.elnoren.mobile.pref.AttachVideoHelper;
import com.elnoren.mobile.common.PrefsUtil;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.mobile.search.SearchCallback;
import com.elnoren.mobile.search.SearchFragment;
import com.elnoren.mobile.search.dao.SearchDao;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.common.JsonParser;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.loader.MsgLoader;
import com.gartetor.task.HttpTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TMsg;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.ScreenUtil;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.CircleImageView;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 分享与圈子
public class ShareGroupListFragment extends BaseFragment3 implements
        OnClickListener, NightModeHelper.SkinChangeListener,
        NoteListTitleBar.NoteGroupListener, DynamicRecommendView.RecommendListener,
        NoteListListener.Callback, SearchFragment {

    /**
     * Preference holding the cid of the notebook preselected for a new note. openCreateNote treats
     * the value "-1" as a bare notebook whose cid is "-1" and any other non-empty value as a local
     * notebook lookup, which can yield null. An empty value makes it search notebooks by name
     * instead.
     */
    public static final String NEW_NOTE_BOOK_PREF_KEY = "sp_new_dynamic_note_book";
    /**
     * createNote reads this preference with default 1. The value 1 opens the note editor, and
     * every other value starts the topic-creation flow through fetchGroupThenCreateTopic.
     */
    public static final String NEW_DYNAMIC_TYPE_PREF_KEY = "sp_new_dynamic_type";
    /**
     * Each loader callback's onCreateLoader answers only its own id and returns null for the rest,
     * so two loaders must not share a number. Create-note screens use the literal request code
     * 62226 instead of a constant.
     */
    protected static final int REQUEST_CODE_CREATE_TOPIC = 62227;
    /**
     * Every loader id is destroyed right before initLoader at each call site in this class.
     * initLoader on a live id reuses the existing loader and its old arguments instead of fetching
     * with the new URL.
     */
    private static final int LOADER_DELETE_TOPIC = 5;
    protected static final int REQUEST_CODE_TOPIC_BODY = 62228;
    public static final int REQUEST_CODE_LIVE_WEB = 65320;
    public static final int REQUEST_CODE_MY_NOTE = 1085;
    public static final int REQUEST_CODE_ADD_MEMBER = 1004;
    private static final int REQUEST_CODE_MOVE_FOLDER = 662;
    private static final int REQUEST_CODE_SELECT_GROUP = 99;
    private static final int REQUEST_CODE_CAMERA = 62241;
    private static final int REQUEST_CODE_68 = 68;
    private static final int LOADER_CIRCLE_CLOSE = 6;
    private static final int LOADER_TOPIC_REFRESH = 19;
    private static final int LOADER_NOTE_REFRESH = 18;
    private static final int LOADER_RECOMMEND_LIST = 88;
    private static final int LOADER_DYNAMIC_LIST = 66;
    protected static final int LOADER_CONTACT_TOP = 33;
    protected static final int LOADER_ATTENTION = 34;
    /**
     * When dynamicType equals this value, the note detail, edit and reply intents add
     * isPersonGroupDynamic. openCreateNote checks the same value as the literal 3 and then starts
     * the editor without a result request.
     */
    private static final int MODE_PERSON_GROUP_DYNAMIC = 3;
    public static final int REQUEST_CODE_VALIDATE_FRIEND = 65059;
    private static final int MODE_SHARE_DEFAULT = 1;
    private static final int LOADER_NOTE_CLOSE = 2;

    public static String FRIEND_GROUP_NAME_PREF_KEY = "sp_dynamic_check_friend_group_name";
    public static String FRIEND_GROUP_PREF_KEY = "sp_dynamic_check_friend_group";
    /**
     * Items per requested page. It also bounds how many leading rows saveCurrentNoteIds scans, and
     * it is the highest unsynced-note count at which checkNoteSync still starts a sync.
     */
    protected static final int PAGE_SIZE = 20;

    /**
     * Passed as the "type" argument of the recommendation loader, with RECOMMEND_GROUP_ID as its
     * "groupId", in place of the feed's own type and group.
     */
    public static int DYNAMIC_LIST_TYPE = 88;

    /**
     * Preference storing the id of the selected note group. resolveShareType rewrites it on every
     * own-feed load, and restoreNoteGroup and the search-bar click read it back.
     */
    public static String DYNAMIC_NOTE_CHECK_POS_KEY = "dynamic_note_check_pos";
    public static String RECOMMEND_GROUP_ID = "recommend_groupid";
    /**
     * Preference holding the comma-separated cids of locally saved notes, newest first, each
     * followed by a comma. loadDraftNotes pins those notes at the top of page one. onDestroy
     * removes the key, so the list lasts only as long as this fragment.
     */
    public static String LATEST_INSERT_NOTE_PREF_KEY = "dynamic_lastest_insert_note";

    /**
     * True while a topic praise request runs. One flag serves every topic, and TopicPraiseCallback
     * broadcasts its value through TopicPraiseNotifier.
     */
    private Boolean topicPraising = false;

    private View containerView;
    protected View loadingView;
    private View reloadView;
    private View reloadView2;
    private TextView noDataText;
    private FloatListRelativeLayout floatLayout;
    private FloatListView listView;
    private View headerView;
    private ShareDynamicListAdapter listAdapter;
    private ImageView backTopView;
    private SearchBar searchBar;
    private DynamicListTitleBar titleBar;
    private TextView titleText;
    private Button leftButton;
    private Button rightButton2;
    private Button rightButton;

    /**
     * 1-based number of the next page to fetch. The cache callback and the network callback both
     * increment it after a successful page, so after the first page it is 2.
     * handleDynamicListResult relies on that value to tell a cached first page from a network one.
     */
    protected int pageIndex = 1;
    /**
     * Row count captured once page 3 has loaded. The back-to-top button appears only when the
     * visible rows pass it. Zero, the value after every reset, keeps the button hidden.
     */
    private int scrollThreshold = 0;

    /**
     * Mixed rows of DynamicDataInfo items and DynamicRecommendList blocks. Several resets assign a
     * new ArrayList rather than clearing the old one. The adapter is bound to the new list through
     * setData when the next result finds the list empty.
     */
    private List<Parcelable> dynamicItems;
    /**
     * Bound to the looper of the thread that constructs the fragment. The worker thread in
     * fetchGroupThenCreateTopic posts through it to get back to that thread.
     */
    private Handler uiHandler = new Handler();

    private NoteDao noteManager;

    private NoteBookDao noteBookManager;
    protected String groupId;
    private ContactManager contactManager;

    /**
     * defaultType is the feed type used when no selection is stored. dynamicType is the type of
     * the feed currently loaded; resolveShareType sets it, and this class checks it against values
     * such as 1, 3, 6, 7, 10, 12, 13 and 21.
     */
    protected int defaultType = 1;
    protected int dynamicType = 1;
    /** 上次删除时间 */
    private long lastDeleteTime = 0L;
    /**
     * Paging cursor returned by the server with each page and sent back by buildDynamicUrl. Empty
     * means start from the first page. A lastUpdateTime of "-1" ends paging for every type except
     * 12.
     */
    private String lastUpdateTime = "";
    private String lastIndexId = "";
    /**
     * True only when the search bar was added as a list header. emptyContainer lives inside that
     * search bar, so it is shown only then, and only with a non-empty list.
     */
    private boolean headerAdded = false;
    private boolean refreshing = false;
    /**
     * Becomes true after the first successful network page. While it is true and the network is
     * reachable, loadNoteList skips the local cache. onNoteGroupChanged sets it back to false, so
     * a newly chosen group shows cached rows first again.
     */
    private boolean endReached = false;
    private NoteImageDao noteCacheManager;
    private View headerTipView;
    protected String friendGroupId;
    private View emptyContainer;
    protected ChatManager chatManager;
    private String pendingText = "";
    /**
     * While true, the next onNoteGroupChanged is ignored and clears the flag. onActivityCreated
     * sets it false right after its own first load, so only a group change fired by
     * restoreNoteGroup during that setup is swallowed.
     */
    private boolean skipFirstNoteGroupEvent = true;
    private NoteSyncManager noteSyncManager;
    /**
     * Reused buffer of synthetic rows for local notes. loadDraftNotes clears and refills it on
     * every first-page load.
     */
    private ArrayList<DynamicDataInfo> pendingNotes;
    /**
     * Last recommendation page waiting to be merged. flushRecommend inserts it only when
     * recommendLoaded and listLoaded are both true, then sets it to null so the same page is not
     * inserted twice.
     */
    private TDynamicRecommendList<DynamicRecommend> recommendPage = null;
    private boolean recommendLoaded = false;
    private boolean listLoaded = false;
    private String userId;
    private String userPuid;

    /**
     * Type code sent to the recommendation endpoint. refreshList flips it between 200000001 and 5
     * on every pull-to-refresh. filterRecommend handles 200000001 entries through their person
     * info and 5 entries through their group info.
     */
    private int recommendTypeFilter = 200000001;
    /**
     * recommendPageIndex runs from 1 to recommendPageCount. RecommendLoaderCallback advances it
     * and wraps it back to 1 after the last page.
     */
    private int recommendPageIndex = 1;

    private int recommendPageCount = 1;
    /**
     * Set while the request in fetchNoteBookThenCreate runs, so a second call returns at once
     * instead of starting another request.
     */
    private boolean translating = false;
    private int screenHeight;
    /**
     * Width of one of three columns: screen width minus 36 dp, divided by 3. On a 1080 px screen
     * at density 3, 36 dp is 108 px, giving (1080 - 108) / 3 = 324 px.
     */
    private int columnWidth;
    private LoaderManager loaderManager;
    /**
     * Non-null when the fragment serves as a search result page. It must be set through
     * setSearchListener before onCreateView, because bindViews and onActivityCreated use it to
     * decide the headers and the title bar. In this mode loads need a non-empty friendGroupId and
     * skip the cache, drafts and recommendations.
     */
    private SearchCallback shareCallback;
    private SearchDao searchManager;
    /**
     * Year appended as syear to search-mode URLs. Zero means unset, and buildDynamicUrl then fills
     * in the current calendar year. onTimeChange updates it from YearChangedEvent.
     */
    private int calendarYear;
    /**
     * Guards fetchGroupThenCreateTopic so that taps during a group lookup do not start more worker
     * threads.
     */
    private boolean loadingGroup;
    private Group defaultGroup;
    /**
     * Last captured photo file. It is saved under "mTakePhoto" in onSaveInstanceState and restored
     * in onViewStateRestored, so a camera result survives recreation of the fragment.
     */
    private File takePhotoFile;
    private String uploadNoteCid;
    private Activity hostActivity;
    /**
     * Set true in onActivityCreated whenever the fragment is not in search mode. restoreNoteGroup
     * reselects the saved group only when it is true.
     */
    protected boolean isOwnerMode = false;
    /**
     * Argument key for the friend group id. The search-bar click writes it into the bundle handed
     * to the search screen, and resolveShareType reads it in search mode.
     */
    public String shareGroupArgKey = "shareDynamicFriendGroup";

    /**
     * Flower data collected across loads. mergeFlowers replaces entries that share a uid or puid,
     * and applyFlowers attaches them to matching topic and note rows.
     */
    private List<FriendFlowerData> friendFlowers;

    /**
     * When bookCid is empty, no arguments bundle is attached. getArguments() then returns null,
     * and the search-bar click in onClick builds a bundle from saved preferences instead.
     */
    public static ShareGroupListFragment newInstance(String bookCid,
                                                     String bookName, String type) {
        ShareGroupListFragment fragment = new ShareGroupListFragment();
        if (!StringUtils2.isEmpty(bookCid)) {
            Bundle b = new Bundle();
            b.putString("noteBookCid", bookCid);
            b.putString("noteBookName", bookName);
            fragment.setArguments(b);
        }
        return fragment;
    }

    /**
     * Obtains the shared managers and DAOs and keeps the activity in hostActivity, which the rest
     * of the class uses instead of getActivity(). The chat manager is paused and prepared here and
     * resumed in onResume.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
        loaderManager = getLoaderManager();
        chatManager = ChatManager.getInstance(activity);
        chatManager.onPause();
        chatManager.prepare();
        noteCacheManager = NoteImageDao.getInstance(activity);
        noteBookManager = NoteBookDao.getInstance(hostActivity);
        noteManager = NoteDao.getInstance(hostActivity);
        searchManager = SearchDao.getInstance(hostActivity);
        contactManager = ContactManager.getInstance(hostActivity);
        userId = LoginManager.getInstance(hostActivity).getUid();
        userPuid = LoginManager.getInstance(hostActivity).getPuid();
        getArguments();
        pendingNotes = new ArrayList<DynamicDataInfo>();
        noteSyncManager = NoteSyncManager.getInstance(hostActivity);
    }

    protected int getLayoutResId() {
        return R.layout.fragment_share_group_list;
    }

    /**
     * The search bar and header views are inflated without a parent before bindViews runs.
     * bindViews adds them as list headers and reads emptyContainer from the search bar.
     * getLayoutResId is protected, so a subclass can return another content layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        searchBar = (SearchBar) inflater.inflate(
                R.layout.search_bar_normal, null);
        headerView = LayoutInflater.from(hostActivity).inflate(R.layout.header_common_use3, null);
        noteHeaderView = inflater.inflate(R.layout.dynamic_bar_note_header2, null);
        initNoteHeader();
        searchBar.setMode(NightModeHelper.getMode());
        View contentView = inflater.inflate(getLayoutResId(), null);
        bindViews(contentView);
        return contentView;
    }

    /**
     * Wires the two rows of the note header to the notebook list (openMyNote) and to the group
     * home (openGroupHome).
     */
    private void initNoteHeader() {
        this.noteHeaderView.findViewById(R.id.rl_notebook).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openMyNote();
            }
        });
        this.noteHeaderView.findViewById(R.id.rl_group).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openGroupHome();
            }
        });
    }

    /**
     * Keeps an existing takePhotoFile and otherwise takes the file saved by onSaveInstanceState.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (takePhotoFile == null && savedInstanceState != null) {
            takePhotoFile = (File) savedInstanceState.getSerializable("mTakePhoto");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mTakePhoto", takePhotoFile);
    }

    /**
     * The web page's result comes back to onActivityResult under REQUEST_CODE_LIVE_WEB. A returned
     * "attachmentList" there opens the note editor with action "live".
     */
    protected void openServiceWeb() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getLiveWebUrl(hostActivity, 2));
        params.setUseClientTool(1);
        Intent intent = new Intent(hostActivity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_CODE_LIVE_WEB);
    }

    /**
     * Needs mounted external storage; otherwise it shows a toast and stops. The camera allows up
     * to 9 captures. While a voice call is active, a different feature value and a tip about
     * disabled features are passed. The result arrives under REQUEST_CODE_CAMERA.
     */
    private void openCamera() {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            ToastUtils2.showToast(hostActivity, R.string.msg_no_sdcard);
            return;
        }
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.setMaxCount(9);
        if (VoiceCallManager.isCallActive()) {
            builder.setFeatures(257);
            builder.setDisabledTip("正在语音通话，请稍后再试");
        }
        JCameraConfig cameraConfig = builder.build();
        JCameraActivity.startCameraWithConfig(hostActivity, cameraConfig, REQUEST_CODE_CAMERA);
    }

    // 检查失败笔记同步
    private void checkNoteSync() {
        // Skipped in search mode. The sync starts only for a count from 1 to PAGE_SIZE: a count of
        // 0 or a null result does nothing, 5 starts it, and 21 leaves it alone.
        if (shareCallback != null) {
            return;
        }
        noteSyncManager.countUnsyncedNotes(
                new TaskListener() {
                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onPostExecute(Object result) {
                        if (result == null) {
                            return;
                        }
                        int count = (Integer) result;
                        if (count > 0 && count <= PAGE_SIZE) {
                            noteSyncManager.syncNotes();
                        }
                    }

                    @Override
                    public void onUpdateProgress(Object paramObject) {
                    }
                });
    }

    /**
     * Order matters here. The adapter and title bar are configured first, and isOwnerMode is set
     * before restoreNoteGroup reads it. restoreNoteGroup runs before loadDynamicPage because
     * resolveShareType takes the feed type from the title bar's selected group.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dynamicItems = new ArrayList<Parcelable>();
        listAdapter = new ShareDynamicListAdapter(hostActivity);
        columnWidth = (ScreenUtil.getScreenWidth(hostActivity) - ScreenUtil.dp2px(
                hostActivity, 36.0f)) / 3;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Search mode hides the title bar entirely. The own feed gets the new-topic icon on the
        // right button, a hidden left button, and hidden title text that opens the group menu when
        // tapped.
        if (shareCallback != null) {
            titleBar.setVisibility(View.GONE);
        } else {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(NightModeHelper.getSkinResourceId(hostActivity, R.drawable.ic_new_topic), 0, 0, 0);
            rightButton.setVisibility(View.VISIBLE);
            leftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_dynamic_notebook, 0, 0, 0);
            leftButton.setVisibility(View.GONE);
            titleText.setText("好友");
            titleText.setVisibility(View.GONE);
            titleBar.setNoteGroupListener(this);
            titleText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    titleBar.showGroupMenu();
                }
            });
            isOwnerMode = true;
        }
        listAdapter.setItemListener(itemActionListener);
        listAdapter.setRecommendListener(this);
        listAdapter.setNoteListListener(this);
        // The adapter starts in its recommendation-loading state. RecommendLoaderCallback clears
        // that state once a recommendation response arrives.
        listAdapter.setRecommendLoading(true);
        listView.setAdapter(listAdapter);
        bindListListeners();
        restoreNoteGroup();
        loadDynamicPage(false);
        skipFirstNoteGroupEvent = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        chatManager.onPause();
    }

    /**
     * 转发话题或笔记
     *
     * @param info
     */
    private void forwardDynamic(DynamicDataInfo info) {
        // Topics go through shareTopic, with a confirmation first when the circle's isCheck is 1.
        // Notes whose local copy has edit status 5 or 3 are refused with a toast. Other notes,
        // including notes absent from the local store, go to forwardNote.
        if (info == null) {
            return;
        }
        if (info.getType() == 1) {
            Topic4Newest topic = info.getTopic();
            Group4Newest group4Newest = info.getCircle();
            // The topic needs a Group object, so id, logo, name and isCheck are copied from the
            // circle summary into a new Group before forwarding.
            Group group = new Group();
            group.setId(group4Newest.getId());
            group.setLogo(group4Newest.getLogo());
            group.setName(group4Newest.getName());
            group.setIsCheck(group4Newest.getIsCheck());
            topic.setGroup(group);
            if (group4Newest.getIsCheck() == 1) {
                confirmShareTopic(topic);
            } else {
                shareTopic((Topic) topic);
            }
        } else {
            NoteInfo info1 = info.getNote();
            Note note = noteManager.getNote(info1.getCid());
            if (note != null && (note.getEditStatus() == 5 || note.getEditStatus() == 3)) {
                ToastUtils2.showToast(
                        hostActivity,
                        "笔记未同步，请同步后再转发");
                return;
            }
            forwardNote(info1);
        }
    }

    /**
     * Shares the topic only after the user confirms; cancelling just closes the dialog.
     */
    private void confirmShareTopic(final Topic4Newest topic) {
        ConfirmDialog dialog = new ConfirmDialog(hostActivity);
        dialog.setMessage("该话题分享后可能会被非本小组成员阅读，确定分享吗？");
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface,
                                        int paramInt) {
                        shareTopic((Topic) topic);
                    }
                });
        dialog.show();
    }

    /**
     * Type 1 sources become a topic attachment and type 2 a note attachment. Any other type, or a
     * null attachment, returns without opening the editor. The editor gets the notebook found
     * under the first name literal, or under the second when the first is missing, and reports
     * back under request code 62226.
     */
    private void forwardSourceData(SourceData result) {
        Intent intent = new Intent(hostActivity, CreateNoteActivity.class);
        Bundle args = new Bundle();
        args.putInt(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_FORWARD);
        ArrayList<Attachment> list = new ArrayList<Attachment>();
        int type = result.getSourceType();
        Attachment attachment;
        if (type == 1) {
            attachment = ForwardHelper.toAttachment(result.getTopic());
        } else if (type == 2) {
            attachment = buildNoteAttachment(hostActivity, result.getNoteInfo());
        } else {
            attachment = null;
        }
        if (attachment == null) {
            return;
        }
        list.add(attachment);
        args.putParcelableArrayList("listAttachment", list);
        NoteBook noteBook = noteBookManager.getNoteBookByName(null, "公开笔记");
        if (noteBook == null) {
            noteBook = noteBookManager.getNoteBookByName(null, "共享");
        }
        args.putParcelable("noteBook", noteBook);
        intent.putExtras(args);
        hostActivity
                .startActivityForResult(intent, 62226);
    }

    /**
     * Builds a type-2 attachment describing the note. A missing share URL is built from a fixed
     * template with the note cid and also written back into info, so later readers of info see it.
     */
    public Attachment buildNoteAttachment(Context mContext, NoteInfo info) {
        AttNote attType = new AttNote();

        if (StringUtils2.isEmpty(info.getShareUrl())) {
            String url = String.format(
                    "https://notes.example/share/note/%s/note_detail",
                    info.getCid());
            info.setShareUrl(url);
        }

        String shareurl = info.getShareUrl();//分享地址
        attType.setShareUrl(shareurl);
        attType.setCreatorId(info.getCreaterId());//创建者ID
        attType.setCreatorName(info.getCreaterName());//创建者名称
        attType.setCreateTime(info.getUpdateTime());//创建时间

        attType.setCreatorAvatar(info.getCreaterPic());//创建者头像
        attType.setCid(info.getCid());

        String title = info.getTitle();
        if (title != null) {
            title = title.trim();
        }
        // Titles longer than 50 UTF-16 units are cut to their first 45 code points, which keeps
        // surrogate pairs whole. A 60-character title becomes 45 characters, while a 50-character
        // title stays as it is. If the cut fails, the error is logged and the full title is kept.
        if (title != null && title.length() > 50) {
            try {
                title = StringUtils2.substring(title, 0,
                        title.offsetByCodePoints(0, 45));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        attType.setTitle(title);

        // ContentItems parses the stored content so that only its plain text is used for the
        // preview. That text is trimmed and shortened by the same 50/45 rule as the title.
        ContentItems items = new ContentItems(mContext);
        items.setContentText(info.getContent());
        String nxt = items.getTxtContentText().trim();

        if (nxt.length() > 50) {
            try {
                nxt = StringUtils2.substring(nxt, 0, nxt.offsetByCodePoints(0, 45));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        attType.setContentTxt(nxt);

        // Blank image URLs are skipped and at most 9 are kept. The check runs before the counter
        // is incremented, so after the ninth URL imgIndex is 9 and the next non-blank image ends
        // the loop.
        ArrayList<String> images = new ArrayList<String>();
        List<NoteImage> noteImages = info.getImgs();
        if (noteImages != null) {
            int imgIndex = 0;
            for (NoteImage img : noteImages) {
                if (StringUtils2.isBlank(img.getImgUrl())) {
                    continue;
                }
                if (imgIndex > 8) {
                    break;
                }
                imgIndex += 1;
                images.add(img.getImgUrl());
            }
        }
        attType.setImages(images);
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(2);
        attachment.setAtt_note(attType);
        return attachment;
    }

    /**
     * Source type 1 marks a topic for ForwardHelper, the same type value that forwardSourceData
     * checks.
     */
    private void shareTopic(Topic topic) {
        SourceData data = new SourceData();
        data.setSourceType(1);
        data.setTopic(topic);
        ForwardHelper.forward(hostActivity, data);
    }

    /**
     * Confirmation is asked only when another user created the note and its opened state is 0 or
     * 2. The user's own notes, and notes in any other state, are forwarded directly.
     */
    private void forwardNote(NoteInfo info) {
        if (info == null) {
            return;
        }
        if (!StringUtils2.isEqual(info.getCreaterPuid(), userPuid)
                && (info.getOpenedState() == 0 || info.getOpenedState() == 2)) {
            confirmShareNote(info);
        } else {
            shareNoteDirect(info);
        }
    }

    private void shareNoteDirect(NoteInfo note) {
        SourceData data = new SourceData();
        data.setSourceType(2);
        data.setNoteInfo(note);
        ForwardHelper.forward(hostActivity, data);
    }

    /**
     * Picks the warning text for opened state 0 or 2, as the inline comments mark them, and
     * forwards only after the user confirms.
     */
    private void confirmShareNote(final NoteInfo note) {
        ConfirmDialog dialog = new ConfirmDialog(hostActivity);
        if (note.getOpenedState() == 0) { // 私有笔记
            dialog.setMessage(getString(R.string.pcenter_notes_share_private_message));
        } else if (note.getOpenedState() == 2) { // 限定公开
            dialog.setMessage(getString(R.string.pcenter_notes_share_limit_message));
        }
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface,
                                        int paramInt) {
                        shareNoteDirect(note);
                    }
                });
        dialog.show();
    }

    /**
     * The group id comes from getBbsid rather than getId.
     */
    private GroupUnreadMessage buildUnreadMessage(Group group) {
        GroupUnreadMessage msg = new GroupUnreadMessage();
        msg.setGroupId(group.getBbsid());
        msg.setGroupName(group.getName());
        msg.setLastUpdateTime(group.getLastUpdateTime());
        return msg;
    }

    /**
     * Returns the DAO bound to the current user's uid.
     */
    private GroupDao getGroupDao() {
        return GroupDao.getInstance(getActivity(), ApiUrls.getCurrentUid(getActivity()));
    }

    /**
     * Type 1 rows mark their circle as specially followed. Type 2 rows pin the creator as a top
     * contact. Other types do nothing.
     */
    public void toggleFollow(DynamicDataInfo item) {
        int type = item.getType();
        if (type == 1) {
            changeCircleAttention(item, true); // 关注
        } else if (type == 2) {
            setContactTop(item.getCreateId(), true);
        }
    }

    /**
     * Shows a full-screen sheet (-1 is MATCH_PARENT) at the bottom of the anchor's window. The
     * attention entry is hidden, and the shield row hides the row's source through closeDynamic.
     * The cancel label and the backdrop both dismiss the sheet, and the window is registered with
     * DialogManager after it is shown.
     */
    private void showMoreMenu(final DynamicDataInfo info, View farther) {
        View more = LayoutInflater.from(hostActivity).inflate(
                R.layout.dynamic_popwindow_view, null);
        final PopupWindow popwindow = new PopupWindow(more, -1, -1);
        TextView tvAddAttention = (TextView) more
                .findViewById(R.id.tvAddAttention);
        TextView tvShield = (TextView) more.findViewById(R.id.tvShield);
        TextView tvReport = (TextView) more.findViewById(R.id.tvReport);
        TextView tvCancel = (TextView) more.findViewById(R.id.tvCancel);
        more.findViewById(R.id.llReport);
        View rlPop = more.findViewById(R.id.rlpop);
        View llShield = more.findViewById(R.id.llShield);
        tvAddAttention.setVisibility(View.GONE);

        if (info.getType() == 1) {
            tvShield.setText("不显示该小组动态");
        } else {
            tvShield.setText("不显示Ta的动态");
        }

        llShield.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDynamic(info);
                popwindow.dismiss();
            }
        });

        tvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popwindow.dismiss();
            }
        });

        rlPop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popwindow.dismiss();
            }
        });
        // A PopupWindow dismisses on outside touches only when it has a background drawable, so an
        // empty BitmapDrawable is set. Making it focusable lets it receive the back key.
        popwindow.setOutsideTouchable(true);
        popwindow.setBackgroundDrawable(new BitmapDrawable());
        popwindow.setFocusable(true);
        popwindow.showAtLocation(farther, Gravity.BOTTOM, 0, 0);
        DialogManager.getInstance().register(popwindow);
    }

    // 关注/取消关注动态圈子
    private void changeCircleAttention(DynamicDataInfo info, final boolean flag) {
        // Destroying first makes initLoader build a fresh loader with this URL instead of
        // returning the result of an earlier attention change. The loading view stays visible
        // until AttentionLoaderCallback hides it.
        loaderManager.destroyLoader(LOADER_ATTENTION);
        UserInfo userInfo = LoginManager.getInstance(hostActivity).getUserInfo();
        String url = ApiUrls.getCircleAttentionUrl(info.getCircle().getId(), userInfo.getId(), flag ? 1 : 0);
        Bundle args = new Bundle();
        args.putString("url", url);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager
                .initLoader(LOADER_ATTENTION, args, new AttentionLoaderCallback(info, flag));
    }

    /**
     * Handles the attention change for one circle. It keeps the row and the requested state so the
     * result can be applied to every topic row of the same circle.
     */
    private class AttentionLoaderCallback implements LoaderManager.LoaderCallbacks<TMsg<String>> {
        DynamicDataInfo info;
        Boolean isAttention;

        public AttentionLoaderCallback(DynamicDataInfo info, Boolean isAttention) {
            this.info = info;
            this.isAttention = isAttention;

        }

        @Override
        public Loader<TMsg<String>> onCreateLoader(int loaderId, Bundle args) {
            if (loaderId == LOADER_ATTENTION) {
                return new MsgLoader<String>(hostActivity, args, String.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<String>> loader, TMsg<String> data) {
            handleAttentionResult(loader, data);
        }

        public void handleAttentionResult(Loader<TMsg<String>> loader,
                                          TMsg<String> data) {
            loaderManager.destroyLoader(LOADER_ATTENTION);
            loadingView.setVisibility(View.GONE);
            // On success, each topic row whose circle id equals the changed circle gets the new
            // attention flag. Feed types 6 and 7 then reload from page one; other types just
            // redraw.
            if (data.getResult() == 1) {
                int isAtt = isAttention ? 1 : 0;
                for (Parcelable parcelable : dynamicItems) {
                    if (parcelable instanceof DynamicDataInfo) {
                        DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) parcelable;
                        if (dynamicDataInfo.getType() == 1 && dynamicDataInfo.getCircle().getId().equals(info.getCircle().getId())) {
                            dynamicDataInfo.getCircle().setAttention(isAtt);
                        }
                    }
                }
                // The reload resets the list, the page number, the threshold and both cursor
                // fields together. A leftover cursor would make buildDynamicUrl continue after the
                // old last row.
                if (dynamicType == 6 || dynamicType == 7) {
                    dynamicItems = new ArrayList<>();
                    pageIndex = 1;
                    listAdapter.setRecommendLoading(true);
                    scrollThreshold = 0;
                    lastIndexId = "";
                    lastUpdateTime = "";
                    loadDynamicPage(true);
                } else {
                    listAdapter.notifyDataSetChanged();
                }
            } else {
                // A blank server error message is replaced by a generic one before the toast.
                String msg = data.getErrorMsg();
                msg = StringUtils2.isBlank(msg) ? "加载失败了，稍候再试吧" : msg;
                ToastUtils2.showToast(hostActivity, msg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<String>> loader) {

        }

    }

    private void bindListListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps within 500 ms of the previous one, or after the activity has finished, are
                // dropped.
                if (CommonUtils.isFastClick(500) || ActivityUtils.isActivityFinished(hostActivity)) {
                    return;
                }
                Parcelable item = (Parcelable) parent.getItemAtPosition(position);
                // Header rows map to null through the list's header-wrapping adapter, so taps on
                // the search bar or on the note header stop here.
                if (item == null) {
                    return;
                }
                if (item instanceof DynamicDataInfo) {
                    DynamicDataInfo ddi = (DynamicDataInfo) item;
                    openDynamic(ddi, 1);
                } else if (item instanceof DynamicRecommend) {
                    DynamicRecommend ddi = (DynamicRecommend) item;
                    openRecommend(ddi);
                } else if (item instanceof DynamicRecommendList) {
                    return;
                }
                // After a row opens, a DynamicItemClickEvent is posted when friendGroupId is set,
                // and the search callback is told that a result was clicked.
                if (!StringUtils2.isEmpty(friendGroupId)) {
                    EventBus.getDefault().post(new DynamicItemClickEvent(hostActivity));
                }
                if (shareCallback != null) {
                    shareCallback.onResultClicked();
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long presses count only in feed type 21; returning false elsewhere leaves the
                // press to normal list handling. Once past the checks, the method returns true and
                // consumes the press even when no popup is shown.
                if (dynamicType != 21) {
                    return false;
                }

                if (CommonUtils.isFastClick(500) || ActivityUtils.isActivityFinished(hostActivity)) {
                    return false;
                }
                Parcelable item = (Parcelable) parent.getItemAtPosition(position);
                if (item == null) {
                    return true;
                }
                if (item instanceof DynamicDataInfo) {
                    DynamicDataInfo ddi = (DynamicDataInfo) item;
                    int type = ddi.getType();
                    // 只有话题和笔记类型才可弹出操作菜单
                    if (type == 1 || type == 2) {
                        if (view instanceof ShareDynamicItemView) {
                            showItemPopup(ddi, (ShareDynamicItemView) view, type);
                        } else {
                            // When the view passed in is not a ShareDynamicItemView, the row is
                            // looked up by position. An off-screen row is then built as a detached
                            // view.
                            View item1 = getItemView(position);
                            if (item1 instanceof ShareDynamicItemView) {
                                showItemPopup(ddi, (ShareDynamicItemView) item1, type);
                            }
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * Returns the on-screen row for a list position, or builds a new detached row when that
     * position is off screen. Example: first visible 5 with 4 children gives last 8, so position 7
     * maps to child index 2, while position 12 is rendered fresh through the adapter.
     */
    public View getItemView(int position) {
        int first = listView.getFirstVisiblePosition();
        int last = first + listView.getChildCount() - 1;
        int index = position - first;
        if (position >= first && position <= last) {
            return listView.getChildAt(index);
        }
        return listView.getAdapter().getView(position, null, listView);
    }

    /**
     * Shows a small toolbar over a long-pressed row and keeps the row's suffix icon visible until
     * the toolbar is dismissed. Notes get move and delete, topics get only delete, and the third
     * button is hidden for both.
     */
    private void showItemPopup(final DynamicDataInfo item, final ShareDynamicItemView itemView, int type) {
        if (item == null) {
            return;
        }
        itemView.suffixIconLabel.setVisibility(View.VISIBLE);
        View view = LayoutInflater.from(hostActivity).inflate(R.layout.pw_toolbar_3, null);
        final PopupWindow window = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(hostActivity.getResources().getColor(android.R.color.transparent)));
        window.setOutsideTouchable(true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                itemView.suffixIconLabel.setVisibility(View.GONE);
            }
        });
        // 移动按钮
        Button btn0 = (Button) view.findViewById(R.id.btn0);
        btn0.setText(getString(R.string.common_move));
        btn0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                moveNote(item);
            }
        });
        // 移动和删除之间的分割线
        View line0 = view.findViewById(R.id.line0);
        // 删除和第三个按钮之间的分割线
        View line1 = view.findViewById(R.id.line1);
        // 删除按钮
        Button btn1 = (Button) view.findViewById(R.id.btn1);
        btn1.setText(getString(R.string.common_delete));
        btn1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                confirmDeleteDynamic(item);
            }
        });
        if (type == 2) {
            btn0.setVisibility(View.VISIBLE);
            btn1.setVisibility(View.VISIBLE);
            line0.setVisibility(View.VISIBLE);
        } else if (type == 1) {
            btn0.setVisibility(View.GONE);
            btn1.setVisibility(View.VISIBLE);
            line0.setVisibility(View.GONE);
        }
        Button btn2 = (Button) view.findViewById(R.id.btn2);
        btn2.setVisibility(View.GONE);
        line1.setVisibility(View.GONE);
        // Measuring with UNSPECIFIED specs gives the popup's natural size before it is shown,
        // which the vertical offset below needs.
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        int popupWidth = view.getMeasuredWidth();
        int popupHeight = view.getMeasuredHeight();
        Rect r = new Rect();
        if (itemView.getVisibility() == View.VISIBLE) {
            itemView.getGlobalVisibleRect(r);
        }
        // The toolbar sits above the row at the row top minus the popup height, but no less than
        // 30 dp from the top. A row at y 400 with a 120 px popup gives 280. A row at y 100 gives
        // -20, which is raised to 30 dp (90 px at density 3). A row that is not visible keeps an
        // empty rect and gets the minimum.
        int offsetY = -popupHeight + r.top;
        int minY = ScreenUtil.dp2px(getContext(), 30.0f);
        if (offsetY < minY) {
            offsetY = minY;
        }
        window.showAtLocation(itemView, Gravity.TOP, 0, offsetY);
        DialogManager.getInstance().register(window);
    }

    /**
     * Started from the activity, so the move result goes to the activity's onActivityResult and
     * not to this fragment's. The list follows moved notes through onMoveNote.
     */
    public void moveNote(DynamicDataInfo info) {
        Intent intent = new Intent(hostActivity, MoveFolderActivity.class);
        intent.putExtra("selNote", info.getNote());
        getActivity().startActivityForResult(intent, REQUEST_CODE_MOVE_FOLDER);
    }

    /**
     * Opens a recommendation by its type. Type 1 opens a topic, 4 a note, 5 a group (ids of 0 or
     * less are ignored), 100000001 and 100000006 a subject web page, and 200000001 a person's
     * profile. Unknown types do nothing.
     */
    private void openRecommend(DynamicRecommend ddi) {
        int type = ddi.getType();
        if (type == 1) {
            DynamicTopic dnote = ddi.getDynamicTopic();
            if (dnote != null) {
                Bundle args = new Bundle();
                args.putInt("topicId", dnote.getId());
                args.putString("groupId", "" + dnote.getCircleId());
                args.putString("groupName", dnote.getCircleName());
                args.putInt("from", 5);
                args.putInt(ExtraConstants.EXTRA_FROM,
                        ExtraConstants.FROM_DYNAMIC);
                Intent intent = new Intent(hostActivity, TopicBodyActivity.class);
                intent.putExtra("args", args);
                hostActivity
                        .startActivityForResult(intent, REQUEST_CODE_TOPIC_BODY);
            }
        } else if (type == 4) {
            DynamicNote dnote = ddi.getDynamicNote();
            if (dnote != null) {
                Intent intent = new Intent(hostActivity, ShowNoteActivity.class);
                intent.putExtra("noteId", "" + dnote.getCid());
                intent.putExtra(ExtraConstants.EXTRA_FROM,
                        ExtraConstants.FROM_DYNAMIC);
                intent.putExtra("createrPuId", ddi.getPuid());
                intent.putExtra("notebookCid", dnote.getNotebookCid());
                // An empty notebook name is replaced by the root-folder label on the
                // recommendation item itself before it is passed on.
                if (TextUtils.isEmpty(dnote.getNotebookName())) {
                    dnote.setNotebookName(getString(R.string.comment_root_folder));
                }
                if (this.dynamicType == MODE_PERSON_GROUP_DYNAMIC) {
                    intent.putExtra("isPersonGroupDynamic", true);
                }
                intent.putExtra("notebookName", dnote.getNotebookName());
                startActivity(intent);
            }
        } else if (type == 5) {
            DynamicGroup dg = ddi.getDynamicGroup();
            if (dg == null) {
                return;
            }
            int id = dg.getId();
            if (id <= 0) {
                return;
            }
            AppLauncher.openGroup(getActivity(), "" + id, null, dg.getName());
        } else if (type == 100000001) {
            DynamicSubject dnote = ddi.getDynamicSubject();
            if (dnote == null) {
                return;
            }
            openSubject(dnote);
        } else if (type == 100000006) {
            DynamicSubject dnote = ddi.getDynamicSubject();
            if (dnote == null) {
                return;
            }
            openSubject(dnote);
        } else if (type == 200000001) {
            DynamicPersonInfo dpi = ddi.getDynamicPersonInfo();
            Intent intent = new Intent(getContext(), LoginInfoActivity.class);
            intent.putExtra("puid", "" + dpi.getPuid());
            getContext().startActivity(intent);
        }
    }

    /**
     * Opens the subject's resource URL and title in the common web viewer, with client tools and a
     * close button on forwarded pages.
     */
    private void openSubject(DynamicSubject subject) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(subject.getResUrl());
        params.setTitle(subject.getResTitle());
        params.setUseClientTool(1);
        params.setShowCloseBtnOnForwardPage(1);
        Intent intent = new Intent(hostActivity, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        hostActivity.startActivity(intent);
    }

    /**
     * 打开话题或者笔记详情
     *
     * @param info
     * @param action 动作（1:详情,2:编辑,3:回复）
     */
    private void openDynamic(DynamicDataInfo info, int action) {
        // Types 3 and 4 carry a subject in getData and always open as a web page, whatever the
        // action.
        int type = info.getType();
        if (type == 3 || type == 4) {
            openSubject(info.getData());
            return;
        }
        openDynamicByAction(info, action);

    }

    /**
     * Action 1 opens details, 2 editing and 3 a reply view. Topic screens get "from" values 5, 9
     * and 3 respectively, and an isRecom of 1 switches the source extra to FROM_RECOMMEND. Only
     * the topic detail launch requests a result, under REQUEST_CODE_TOPIC_BODY, which
     * onActivityResult ignores.
     */
    private void openDynamicByAction(final DynamicDataInfo info, int action) {
        int type = info.getType();
        if (action == 1) { // 详情
            if (type == 2) {
                NoteInfo cNote = info.getNote();
                Intent intent = new Intent(hostActivity, ShowNoteActivity.class);
                intent.putExtra("noteId", cNote.getCid());
                if (info.getIsRecom() == 1) {
                    intent.putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_RECOMMEND);
                } else {
                    intent.putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_DYNAMIC);
                }
                intent.putExtra("createrId", cNote.getCreaterId());
                intent.putExtra("createrPuId", cNote.getCreaterPuid());
                intent.putExtra("notebookCid", cNote.getNotebookCid());
                // The row's empty notebook name is replaced in place by the root-folder label, so
                // the list shows that label afterwards as well.
                if (TextUtils.isEmpty(cNote.getNotebookName())) {
                    cNote.setNotebookName(getString(R.string.comment_root_folder));
                }
                if (dynamicType == MODE_PERSON_GROUP_DYNAMIC) {
                    intent.putExtra("isPersonGroupDynamic", true);
                }
                intent.putExtra("notebookName", cNote.getNotebookName());
                startActivity(intent);
            } else if (type == 1) {
                // 话题
                Bundle args = new Bundle();
                args.putParcelable("topic", info.getTopic());
                args.putInt("topicId", info.getTopic().getId());
                args.putString("groupId", "" + info.getTopic().getCircleId());
                args.putString("groupName", info.getTopic().getCircleName());
                args.putInt("from", 5);
                if (info.getIsRecom() == 1) {
                    args.putInt(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_RECOMMEND);
                } else {
                    args.putInt(ExtraConstants.EXTRA_FROM,
                            ExtraConstants.FROM_DYNAMIC);
                }
                Intent intent = new Intent(hostActivity, TopicBodyActivity.class);
                intent.putExtra("args", args);
                hostActivity.startActivityForResult(intent, REQUEST_CODE_TOPIC_BODY);
            }
        } else if (action == 2) { // 编辑
            if (type == 1) {
                Bundle args = new Bundle();
                args.putParcelable("topic", info.getTopic());
                args.putInt("topicId", info.getTopic().getId());
                args.putString("groupId", "" + info.getTopic().getCircleId());
                args.putString("groupName", info.getTopic().getCircleName());
                args.putInt("from", 9);
                if (info.getIsRecom() == 1) {
                    args.putInt(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_RECOMMEND);
                } else {
                    args.putInt(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_DYNAMIC);
                }
                Intent intent = new Intent(hostActivity, TopicBodyActivity.class);
                intent.putExtra("args", args);
                hostActivity.startActivity(intent);
            } else if (type == 2) {
                NoteInfo cNote = info.getNote();
                Intent intent = new Intent(hostActivity, ShowNoteActivity.class);
                intent.putExtra("noteId", cNote.getCid());
                if (info.getIsRecom() == 1) {
                    intent.putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_RECOMMEND);
                } else {
                    intent.putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_DYNAMIC);
                }
                if (dynamicType == MODE_PERSON_GROUP_DYNAMIC) {
                    intent.putExtra("isPersonGroupDynamic", true);
                }
                intent.putExtra("createrPuId", cNote.getCreaterPuid());
                intent.putExtra("createrId", cNote.getCreaterId());
                intent.putExtra("notebookCid", cNote.getNotebookCid());
                intent.putExtra("notebookName", cNote.getNotebookName());
                intent.putExtra("edit", true);
                hostActivity.startActivity(intent);
            }
        } else if (action == 3) { // 回复
            if (type == 1) {
                Topic4Newest topic = info.getTopic();
                // A reply view needs a last reply to jump to. Without one the method returns and
                // nothing opens; the note branch below follows the same rule.
                LastReply reply = topic.getLastReply();
                if (reply == null) {
                    return;
                }
                Bundle args = new Bundle();
                args.putParcelable("topic", topic);
                args.putInt("topicId", topic.getId());
                args.putString("groupId", "" + topic.getCircleId());
                args.putString("groupName", topic.getCircleName());
                args.putInt("from", 3);
                args.putInt("replyId", reply.getReplyId());
                if (info.getIsRecom() == 1) {
                    args.putInt(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_RECOMMEND);
                } else {
                    args.putInt(ExtraConstants.EXTRA_FROM,
                            ExtraConstants.FROM_DYNAMIC);
                }
                Intent intent = new Intent(hostActivity, TopicBodyActivity.class);
                intent.putExtra("args", args);
                hostActivity.startActivity(intent);
            } else if (type == 2) {
                NoteInfo cNote = info.getNote();
                LastReply reply = cNote.getLastReply();
                if (reply == null) {
                    return;
                }
                Intent intent = new Intent(hostActivity, ShowNoteActivity.class);
                intent.putExtra("noteId", cNote.getCid());
                intent.putExtra("from", ExtraConstants.FROM_REPLY);
                intent.putExtra("replyId", reply.getReplyId());
                if (info.getIsRecom() == 1) {
                    intent.putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_RECOMMEND);
                } else {
                    intent.putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_DYNAMIC);
                }
                if (dynamicType == MODE_PERSON_GROUP_DYNAMIC) {
                    intent.putExtra("isPersonGroupDynamic", true);
                }
                intent.putExtra("createrPuId", cNote.getCreaterPuid());
                intent.putExtra("createrId", cNote.getCreaterId());
                intent.putExtra("notebookCid", cNote.getNotebookCid());
                intent.putExtra("notebookName", cNote.getNotebookName());
                hostActivity.startActivity(intent);
            }
        }
    }

    /**
     * Ignores null and opens the row in edit mode (action 2).
     */
    private void editDynamic(DynamicDataInfo info) {
        if (info == null) {
            return;
        }
        openDynamic(info, 2);
    }

    /**
     * After confirmation, topics are deleted through the server and notes locally. Other types
     * show no dialog.
     */
    private void confirmDeleteDynamic(final DynamicDataInfo info) {
        int type = info.getType();
        if (type == 1) {
            new ConfirmDialog(hostActivity).setMessage(
                    "话题删除后将无法恢复！\n确认删除？").setNegativeButton(
                    getString(R.string.Timeline_code_Cancel), null).setPositiveButton(
                    getString(R.string.gTimeline_Delete),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface,
                                            int paramInt) {
                            deleteTopic(info);
                        }
                    }).show();
        } else if (type == 2) {
            new ConfirmDialog(hostActivity).setMessage(
                    getString(R.string.note_deletenoteinfo)).setNegativeButton(
                    getString(R.string.Timeline_code_Cancel), null).setPositiveButton(
                    getString(R.string.gTimeline_Delete),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface,
                                            int paramInt) {
                            deleteNote(info);
                        }
                    }).show();
        }
    }

    /**
     * Only topics and notes can be hidden. A topic closes its whole circle, and a note closes its
     * creator's feed.
     */
    private void closeDynamic(DynamicDataInfo info) {
        int type = info.getType();
        if (type != 1 && type != 2) {
            return;
        }
        if (type == 1) {
            closeCircle(info);
        } else if (type == 2) {
            closeFriendDynamic(info);
        }
    }

    /**
     * Shows a confirm dialog that removes special following: the circle's attention for topics, or
     * the creator's top-contact pin for notes. Other types return without a dialog.
     */
    private void confirmCancelSpecialFollow(final DynamicDataInfo info) {
        ConfirmDialog dialog = new ConfirmDialog(hostActivity);
        final int type = info.getType();
        if (type != 1 && type != 2) {
            return;
        }
        if (type == 1) {
            dialog.setMessage(getString(R.string.Timeline_Donotshowatta));
        } else if (type == 2) {
            dialog.setMessage("确定取消特别关注？");
        }
        dialog.setNegativeButton(getString(R.string.Timeline_code_Cancel), null);
        dialog.setPositiveButton(getString(R.string.Timeline_code_Sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (type == 1) {
                            changeCircleAttention(info, false);
                        } else if (type == 2) {
                            setContactTop(info.getCreateId(), false);
                        }
                    }
                });
        dialog.show();
    }

    /**
     * If the row's source is specially followed (circle attention 1 for topics, special attention
     * on the creator for notes), confirming removes that follow; otherwise confirming hides the
     * source. The check is repeated when the user confirms, so the action matches the state at
     * that moment.
     */
    private void confirmHideDynamic(final DynamicDataInfo info) {

        ConfirmDialog dialog = new ConfirmDialog(hostActivity);
        final int type = info.getType();
        if (type != 1 && type != 2) {
            return;
        }
        if (type == 1) {
            Group4Newest group = info.getCircle();
            boolean isSpecialFollow = group != null && group.getAttention() == 1;
            if (isSpecialFollow) {
                dialog.setMessage(getString(R.string.Timeline_Donotshowatta));
            } else {
                dialog.setMessage(getString(R.string.Timeline_Donotshow));
            }
        } else if (type == 2) {
            if (contactManager.isSpecialAttention(info.getCreateId())) {
                dialog.setMessage(getString(R.string.Timeline_Donotshowatta));
            } else {
                dialog.setMessage(getString(R.string.Timeline_Donotshow));
            }
        }
        dialog.setNegativeButton(getString(R.string.Timeline_code_Cancel), null);
        dialog.setPositiveButton(getString(R.string.Timeline_code_Sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (type == 1) {
                            Group4Newest group = info.getCircle();
                            boolean isSpecialFollow = group != null && group.getAttention() == 1;
                            if (isSpecialFollow) {
                                changeCircleAttention(info, false);
                            } else {
                                closeCircle(info);
                            }
                        } else if (contactManager.isSpecialAttention(info.getCreateId())) {
                            setContactTop(info.getCreateId(), false);
                        } else {
                            closeFriendDynamic(info);
                        }
                    }
                });
        dialog.show();
    }

    /**
     * Closes the creator's feed with close flag 1, passing the row's creator id as the user
     * argument.
     */
    private void closeFriendDynamic(DynamicDataInfo info) {
        closeUserDynamic(info, info.getCreateId(), 1);
    }

    private void closeUserDynamic(DynamicDataInfo info, String userPuid,
                                  int isClose) {
        // Destroys the old loader so that a repeated close builds a new request. NoteCloseCallback
        // hides the loading view.
        loaderManager.destroyLoader(LOADER_NOTE_CLOSE);
        loadingView.setVisibility(View.VISIBLE);
        String url = ApiUrls.getCloseUserDynamicUrl(LoginManager.getInstance(hostActivity).getUserInfo().getId(), userPuid,
                "", isClose);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_NOTE_CLOSE, args,
                new NoteCloseCallback(info));
    }

    /**
     * In search mode the keyword is kept in friendGroupId, which buildDynamicUrl sends with the
     * request. The list is cleared in place so the adapter keeps its reference, and paging
     * restarts from page one.
     */
    @Override
    public void setKeyword(String keyword) {
        this.friendGroupId = keyword;
        dynamicItems.clear();
        pageIndex = 1;
        scrollThreshold = 0;
        lastIndexId = "";
        lastUpdateTime = "";
        loadDynamicPage(true);
    }

    /**
     * Must be called before onCreateView; see the shareCallback field.
     */
    @Override
    public void setSearchListener(SearchCallback callback) {
        shareCallback = callback;
    }

    @Override
    public void validateFriend(DynamicPersonInfo info) {
        ValidateFriendActivity.startByPuid(hostActivity, REQUEST_CODE_VALIDATE_FRIEND, "" + info.getPuid(), false);
    }

    /**
     * Joins a recommended group. On success the row is marked joined and the group cache reloads.
     * On failure a non-empty message is shown, and the specific already-joined message also marks
     * the row joined.
     */
    @Override
    public void joinGroup(final DynamicGroup info) {
        Group group = new Group();
        group.setId("" + info.getId());
        group.setName(info.getName());
        JoinGroupHelper helper = JoinGroupHelper.create(hostActivity, group, loaderManager, REQUEST_CODE_SELECT_GROUP);
        helper.setCallback(new JoinGroupHelper.Callback() {
            @Override
            public void onJoinSuccess() {
                info.setJoin(true);
                listAdapter.notifyDataSetChanged();
                GroupManager.getInstance(getActivity())
                        .loadGroups(getActivity(), GroupManager.LoadMode.REFRESH);
            }

            @Override
            public void onJoinFailed(String msg) {
                if (!StringUtils2.isEmpty(msg)) {
                    ToastUtils2.showToast(hostActivity, msg);
                }
                if (msg.equals("已加入过该小组") && !info.isJoin()) {
                    info.setJoin(true);
                    listAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onResult(TData<String> t) {

            }

            @Override
            public void onCancel() {

            }

        });
        helper.join();
    }

    @Override
    public void openPersonInfo(DynamicPersonInfo info) {
        Intent intent = new Intent(getContext(), LoginInfoActivity.class);
        intent.putExtra("puid", "" + info.getPuid());
        getContext().startActivity(intent);
    }

    /**
     * Ignores ids of 0 or less.
     */
    @Override
    public void openGroup(DynamicGroup group) {
        int id = group.getId();
        if (id <= 0) {
            return;
        }
        AppLauncher.openGroup(getActivity(), "" + id, null, group.getName());
    }

    /**
     * Fetches the current recommendation page again when a recommendation view asks for it.
     */
    @Override
    public void reloadRecommend() {
        loadRecommendPage();
    }

    /**
     * The circle id comes from the row's topic. Any exception, such as a missing topic, is logged
     * and no request is sent.
     */
    private void closeCircle(DynamicDataInfo info) {
        try {
            loaderManager.destroyLoader(LOADER_CIRCLE_CLOSE);
            loadingView.setVisibility(View.VISIBLE);
            String url = ApiUrls.getCloseCircleDynamicUrl(info.getTopic().getCircleId(),
                    LoginManager.getInstance(hostActivity).getUid(), 0);
            Bundle args = new Bundle();
            args.putString("url", url);
            loaderManager.initLoader(LOADER_CIRCLE_CLOSE, args, new CircleCloseCallback(info));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the local note first and stops with a toast if that fails. Recording lastDeleteTime
     * makes refreshNoteList ignore refresh events for the next 7 seconds. A commit task for the
     * note's cid is then queued with NoteSyncManager.
     */
    private void deleteNote(DynamicDataInfo info) {
        if (!noteManager.deleteNote(info.getNote())) {
            ToastUtils2.showToast(hostActivity, "删除失败！");
            return;
        }
        lastDeleteTime = System.currentTimeMillis();
        NoteSyncManager.getInstance(hostActivity).addTask("type_commit_note", info.getNote().getCid());
        dynamicItems.remove(info);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Ignores null and opens the row's latest reply (action 3).
     */
    public void replyDynamic(DynamicDataInfo info) {
        if (info == null) {
            return;
        }
        openDynamic(info, 3);
    }

    /**
     * Sends the delete for the topic in its circle as the current user. An exception, such as a
     * missing topic, is logged and nothing is sent.
     */
    private void deleteTopic(DynamicDataInfo info) {
        try {
            loaderManager.destroyLoader(LOADER_DELETE_TOPIC);
            loadingView.setVisibility(View.VISIBLE);
            String url = ApiUrls.getDeleteTopicUrl(LoginManager.getInstance(hostActivity).getUid(),
                    info.getTopic().getCircleId(), info.getTopic().getId());
            Bundle args = new Bundle();
            args.putString("url", url);
            loaderManager.initLoader(LOADER_DELETE_TOPIC, args, new TopicDeleteCallback(info));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles closing a circle's feed; on success every topic row from that circle is removed.
     */
    class CircleCloseCallback implements LoaderManager.LoaderCallbacks<TData<String>> {
        DynamicDataInfo info;

        CircleCloseCallback(DynamicDataInfo info) {
            this.info = info;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_CIRCLE_CLOSE) {
                return new DepDataLoader<String>(hostActivity, args,
                        String.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            handleCircleCloseResult(loader, data);
        }

        public void handleCircleCloseResult(Loader<TData<String>> loader, TData<String> data) {
            loaderManager.destroyLoader(LOADER_CIRCLE_CLOSE);
            loadingView.setVisibility(View.GONE);
            if (data.getResult() == 1) {
                ToastUtils2.showToast(hostActivity, data
                        .getMsg());
                // Stepping i back after a removal keeps the next row from being skipped. With rows
                // [A, B, C] where A and B share the circle, A is removed at index 0 and i becomes
                // -1 and then 0, so B is checked and removed as well.
                for (int i = 0; i < dynamicItems.size(); i++) {
                    Parcelable parcelable = dynamicItems.get(i);
                    if (parcelable instanceof DynamicDataInfo) {
                        DynamicDataInfo ddi = (DynamicDataInfo) parcelable;
                        if (ddi.getType() == 1) {
                            if (StringUtils2.isEqual(ddi.getCircle().getId(), info
                                    .getCircle().getId())) {
                                dynamicItems.remove(ddi);
                                i--;
                            }
                        }
                    }
                }
                // An emptied list triggers a full reload from page one, which also resets the
                // recommendation page counter.
                if (dynamicItems.isEmpty()) {
                    dynamicItems = new ArrayList<Parcelable>();
                    pageIndex = 1;
                    scrollThreshold = 0;
                    recommendPageIndex = 1;
                    listAdapter.setRecommendLoading(true);
                    lastIndexId = "";
                    lastUpdateTime = "";
                    loadDynamicPage(true);
                } else {
                    listAdapter.notifyDataSetChanged();
                }
            } else {
                String msg = data.getErrorMsg();
                msg = StringUtils2.isBlank(msg) ? "抱歉，关闭动态中该内容失败~~(>_<)~~，请稍后再试" : msg;
                ToastUtils2.showToast(hostActivity, msg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }

    }

    /**
     * On success a global refresh is requested through DynamicRefreshManager, and only the deleted
     * row is removed.
     */
    private class TopicDeleteCallback implements LoaderManager.LoaderCallbacks<TData<String>> {
        DynamicDataInfo info;

        TopicDeleteCallback(DynamicDataInfo info) {
            this.info = info;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_DELETE_TOPIC) {
                return new DepDataLoader<String>(hostActivity, args,
                        String.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            handleTopicDeleteResult(loader, data);
        }

        public void handleTopicDeleteResult(Loader<TData<String>> loader, TData<String> data) {
            loaderManager.destroyLoader(LOADER_DELETE_TOPIC);
            loadingView.setVisibility(View.GONE);
            if (data.getResult() == 1) {
                DynamicRefreshManager.getInstance().refresh();
                ToastUtils2.showToast(hostActivity, data.getMsg());
                dynamicItems.remove(info);
                listAdapter.notifyDataSetChanged();
            } else {
                String msg = data.getErrorMsg();
                msg = StringUtils2.isBlank(msg) ? "抱歉，话题删除失败~~(>_<)~~，请稍后再试" : msg;
                ToastUtils2.showToast(hostActivity, msg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }

    }

    /**
     * Handles closing a user's feed. On success every note row whose creator puid matches the
     * row's creator puid is removed, with the same index step-back as CircleCloseCallback, and an
     * emptied list reloads from page one.
     */
    private class NoteCloseCallback implements LoaderManager.LoaderCallbacks<TMsg<String>> {
        private DynamicDataInfo info;

        public NoteCloseCallback(DynamicDataInfo info) {
            this.info = info;
        }

        @Override
        public Loader<TMsg<String>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_NOTE_CLOSE) {
                return new MsgLoader<String>(hostActivity, args, String.class, false);
            } else {
                return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<TMsg<String>> loader, TMsg<String> data) {
            handleNoteCloseResult(loader, data);
        }

        public void handleNoteCloseResult(Loader<TMsg<String>> loader,
                                          TMsg<String> data) {
            loaderManager.destroyLoader(LOADER_NOTE_CLOSE);
            loadingView.setVisibility(View.GONE);
            if (data.getResult() == 1) {
                ToastUtils2.showToast(hostActivity, data.getMsg());
                for (int i = 0; i < dynamicItems.size(); i++) {
                    Parcelable parcelable = dynamicItems.get(i);
                    if (parcelable instanceof DynamicDataInfo) {
                        DynamicDataInfo ddi = (DynamicDataInfo) parcelable;
                        if (ddi.getType() == 2) {
                            if (StringUtils2.isEqual(ddi.getNote().getCreaterPuid(),
                                    info.getNote().getCreaterPuid())) {
                                dynamicItems.remove(ddi);
                                i--;
                            }
                        }
                    }
                }
                if (dynamicItems.isEmpty()) {
                    dynamicItems = new ArrayList<Parcelable>();
                    pageIndex = 1;
                    recommendPageIndex = 1;
                    listAdapter.setRecommendLoading(true);
                    scrollThreshold = 0;
                    lastIndexId = "";
                    lastUpdateTime = "";
                    loadDynamicPage(true);
                } else {
                    listAdapter.notifyDataSetChanged();
                }
            } else {
                String msg = data.getErrorMsg();
                msg = StringUtils2.isBlank(msg) ? "关闭失败了,请重试" : msg;
                ToastUtils2.showToast(hostActivity, msg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<String>> loader) {
        }
    }

    /**
     * Opens the contact picker as a fragment in person-only mode with an empty selection.
     * ContactSelectionHolder is cleared first so no earlier picks carry over. A RESULT_OK under
     * REQUEST_CODE_ADD_MEMBER reloads the list.
     */
    protected void openAddMember(PersonGroup group) {
        Intent personSelect = new Intent(hostActivity,
                ContactSelectFragment.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        bundle.remove("dept");
        bundle.putInt(ExtraConstants.EXTRA_FROM3, ExtraConstants.FROM_ADD_MEMBER);
        bundle.putInt("newTeamDept", 2);
        bundle.putString("pid", "");
        bundle.putString("from", "addGroupMember");
        bundle.putInt(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_SELECT_PERSON);
        bundle.putBoolean("onlyChoicePerson", true);
        bundle.putParcelableArrayList("selectedItems", new ArrayList<ContactPersonInfo>());
        bundle.putParcelable("personGroup", group);
        // 增加参数 mode,区别选择人，还是选择部门
        bundle.putInt("falg", 101);
        ContactSelectionHolder.setSelectedPersons(new ArrayList<ContactPersonInfo>());
        personSelect.putExtras(bundle);
        startFragmentForResult(personSelect, REQUEST_CODE_ADD_MEMBER);
    }

    /**
     * Receives a page from the network and decides whether it replaces what is shown or extends
     * it.
     */
    private final class DynamicListLoaderCallback implements
            LoaderManager.LoaderCallbacks<TDataDynamicList<DynamicDataInfo>> {

        @Override
        public Loader<TDataDynamicList<DynamicDataInfo>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_DYNAMIC_LIST) {
                return new DynamicListLoader(hostActivity, args);
            } else {
                return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<TDataDynamicList<DynamicDataInfo>> loader,
                                   TDataDynamicList<DynamicDataInfo> data) {
            handleDynamicListResult(loader, data);
        }

        public void handleDynamicListResult(
                Loader<TDataDynamicList<DynamicDataInfo>> loader,
                final TDataDynamicList<DynamicDataInfo> data) {
            // The loader is destroyed as soon as its result arrives, so the next load with the
            // same id starts a new request.
            loaderManager.destroyLoader(LOADER_DYNAMIC_LIST);
            listView.onRefreshComplete();
            noDataText.setVisibility(View.GONE);
            reloadView.setVisibility(View.GONE);
            if (data.getResult() == 1) {
                listLoaded = true;
                loadingView.setVisibility(View.GONE);
                // If the cache already delivered page one (pageIndex is 2) and no network page has
                // arrived yet, the cached rows are dropped and pageIndex goes back to 1. The
                // network page then replaces them, and the increment below gives 2 again. Search
                // mode has no cache step, so it is excluded.
                if (!endReached && pageIndex == 2 && shareCallback == null) {
                    dynamicItems.clear();
                    pageIndex = 1;
                } else if (pageIndex == 1) {
                    dynamicItems.clear();
                }
                // From here on, loadNoteList stops using the cache while the network is reachable.
                endReached = true;

                lastUpdateTime = "" + data.getData().getIndex_updateTime();
                lastIndexId = "" + data.getData().getIndex_Id();
                if (dynamicItems.isEmpty()) {
                    listAdapter.setData(dynamicItems);
                }
                List<DynamicDataInfo> list = data.getData().getList();
                // In the own feed, mergeDynamics appends the page and replaces cached rows for the
                // same topic or note, and drafts are pinned on page one. Search results are
                // appended as delivered.
                if (shareCallback == null) {
                    mergeDynamics(list, false);
                    loadDraftNotes();
                } else {
                    if (list != null && !list.isEmpty()) {
                        dynamicItems.addAll(list);
                    }
                }
                // Example: when the third page leaves 60 rows, scrollThreshold becomes 60, and the
                // back-to-top button shows once the visible rows reach past position 60.
                if (pageIndex == 3) {
                    scrollThreshold = dynamicItems.size();
                }
                listAdapter.notifyDataSetChanged();
                // Type 12 ends paging by count in the own feed (rows at least allCount; 40 rows
                // against 35 stops) or by page number in search mode. Other types end when the
                // cursor time is "-1".
                if (dynamicType == 12) {
                    if (shareCallback == null) {
                        int allCount = data.getData().getAllCount();
                        if (dynamicItems.size() >= allCount) {
                            listView.setHasMoreData(false);
                        } else {
                            listView.setHasMoreData(true);
                        }
                    } else {
                        if (data.getData().getPage() >= data.getData().getPageCount()) {
                            listView.setHasMoreData(false);
                        } else {
                            listView.setHasMoreData(true);
                        }
                    }
                } else if (lastUpdateTime.equals("-1")) {
                    listView.setHasMoreData(false);
                } else {
                    listView.setHasMoreData(true);
                }
                // An empty result shows the server message, if there is one, through showEmptyTip.
                // Otherwise flower data is fetched for the rows.
                if (dynamicItems.isEmpty()) {
                    noDataText.setVisibility(View.VISIBLE);
                    if (StringUtils2.isEmpty(data.getMsg())) {
                        noDataText.setText(R.string.has_no_data);
                    } else {
                        showEmptyTip(data.getMsg());
                    }
                } else {
                    loadFriendFlowers();
                }
                if (dynamicItems.isEmpty() || !headerAdded) {
                    emptyContainer.setVisibility(View.GONE);
                } else {
                    emptyContainer.setVisibility(View.VISIBLE);
                }
                // listLoaded is now true, so a recommendation page that arrived earlier is merged
                // here.
                if (shareCallback == null) {
                    flushRecommend();
                }
                // The page counter advances only on success, so a failed page is requested again
                // next time.
                pageIndex++;
            } else {
                // Errors are shown after one second. The reload view appears only if nothing is
                // displayed. The toast is suppressed while cached rows are on screen and no
                // network page has succeeded yet.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        if (listAdapter != null && listAdapter.getCount() == 0) {
                            reloadView.setVisibility(View.VISIBLE);
                            emptyContainer.setVisibility(View.GONE);
                        }
                        String msg = data.getErrorMsg();
                        msg = StringUtils2.isBlank(msg) ? "加载失败" : msg;
                        if (endReached || dynamicItems.isEmpty()) {
                            ToastUtils2.showToast(hostActivity, msg);
                        }
                    }
                }, 1000);
            }


            // Runs after the result has been applied. The footer shows its finished state during a
            // next-page load or a refresh, and is hidden otherwise.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listView.isLoadingNextPage() || listView.isRefreshing()) {
                        listView.showFooterResult(true, null);
                    } else {
                        listView.hideFooter();
                    }
                }
            });
        }

        @Override
        public void onLoaderReset(Loader<TDataDynamicList<DynamicDataInfo>> loader) {
        }

    }

    /**
     * Stores the recommendation page and merges it through flushRecommend once the list is also
     * loaded. recommendPageIndex advances and wraps; with a pageCount of 3 it goes 1, 2, 3 and
     * then back to 1. The adapter's loading state is cleared whatever the result.
     */
    private final class RecommendLoaderCallback
            implements
            LoaderManager.LoaderCallbacks<TDynamicRecommendData<DynamicRecommend>> {

        @Override
        public Loader<TDynamicRecommendData<DynamicRecommend>> onCreateLoader(
                int id, Bundle args) {
            if (id == LOADER_RECOMMEND_LIST) {
                return new RecommendLoader<DynamicRecommend>(
                        hostActivity, args,
                        DynamicRecommend.class, false);
            } else {
                return null;
            }
        }

        @Override
        public void onLoadFinished(
                Loader<TDynamicRecommendData<DynamicRecommend>> loader,
                TDynamicRecommendData<DynamicRecommend> data) {
            handleRecommendResult(loader, data);
        }

        public void handleRecommendResult(
                Loader<TDynamicRecommendData<DynamicRecommend>> loader,
                TDynamicRecommendData<DynamicRecommend> result) {
            loaderManager.destroyLoader(LOADER_RECOMMEND_LIST);
            if (result.getResult() == 1) {
                recommendLoaded = true;
                recommendPage = result.getData();
                recommendPageCount = recommendPage.getPageCount();
                flushRecommend();

                recommendPageIndex++;

                if (recommendPageIndex > recommendPageCount) {
                    recommendPageIndex = 1;
                }
            }
            listAdapter.setRecommendLoading(false);
        }

        @Override
        public void onLoaderReset(
                Loader<TDynamicRecommendData<DynamicRecommend>> loader) {
        }

    }

    /**
     * Callbacks the adapter calls to route row actions to the fragment's methods. onItemClick
     * repeats the list's click rules for clicks the adapter reports.
     */
    private DynamicItemListener itemActionListener = new DynamicItemListener() {
        @Override
        public void onPraiseNote(NoteInfo note) {
            praiseNote(note);
        }

        @Override
        public void onOpenNoteBook(String noteBookCid, String noteBookName) {
            openShareNotes(noteBookCid, noteBookName);
        }

        @Override
        public void onPraise(DynamicDataInfo item) {
            praiseDynamic(item);
        }

        @Override
        public void onOpenSource(DynamicDataInfo item) {
            openGroupOrNotebook(item);
        }

        @Override
        public void onAddFriend(DynamicDataInfo item) {
            addFriend(item, true);
        }

        @Override
        public void onFollow(DynamicDataInfo item) {
            toggleFollow(item);
        }

        @Override
        public void onDelete(DynamicDataInfo item) {
            confirmDeleteDynamic(item);
        }

        @Override
        public void onReply(DynamicDataInfo item) {
            replyDynamic(item);
        }

        @Override
        public void onEdit(DynamicDataInfo item) {
            editDynamic(item);
        }

        @Override
        public void onForward(DynamicDataInfo item) {
            forwardDynamic(item);
        }

        @Override
        public void onHide(DynamicDataInfo item) {
            confirmHideDynamic(item);
        }

        @Override
        public void onMore(final DynamicDataInfo item, View view) {
            showMoreMenu(item, view);
        }

        @Override
        public void onSelected(DynamicDataInfo item) {
            onDynamicSelected(item);
        }

        // Without a notebook cid, the notebook list opens. A cid not stored locally opens the
        // creator's shared notebook view, and a local notebook opens in NoteListFragment.
        @Override
        public void onNotebookClick(DynamicDataInfo item) {
            String notebookCid = item.getNote().getNotebookCid();
            if (StringUtils2.isEmpty(notebookCid)) { // 跳笔记本选择页
                openMyNote();
            } else {
                NoteBook notebook = NoteBookDao.getInstance(hostActivity).getNoteBook(notebookCid);
                if (notebook == null) {
                    openGroupOrNotebook(item);
                } else {
                    NoteListFragment.open(hostActivity, notebookCid);
                }
            }
        }

        @Override
        public void onItemClick(Parcelable item) {
            if (CommonUtils.isFastClick(500) || ActivityUtils.isActivityFinished(hostActivity)) {
                return;
            }
            if (item == null) {
                return;
            }
            if (item instanceof DynamicDataInfo) {
                DynamicDataInfo ddi = (DynamicDataInfo) item;
                openDynamic(ddi, 1);
            } else if (item instanceof DynamicRecommend) {
                DynamicRecommend ddi = (DynamicRecommend) item;
                openRecommend(ddi);
            } else if (item instanceof DynamicRecommendList) {
                return;
            }
            if (!StringUtils2.isEmpty(friendGroupId)) {
                EventBus.getDefault().post(new DynamicItemClickEvent(hostActivity));
            }
            if (shareCallback != null) {
                shareCallback.onResultClicked();
            }
        }

        // Same rules as the list's long-click listener: feed type 21 only, debounced, and only for
        // topic and note rows shown in a ShareDynamicItemView.
        @Override
        public void onItemLongClick(DynamicDataInfo info, View view) {
            if (dynamicType != 21) {
                return;
            }
            if (CommonUtils.isFastClick(500) || ActivityUtils.isActivityFinished(hostActivity)) {
                return;
            }
            if (info != null && view instanceof ShareDynamicItemView) {
                int type = info.getType();
                // 只有话题和笔记类型才可弹出操作菜单
                if (type == 1 || type == 2) {
                    showItemPopup(info, (ShareDynamicItemView) view, type);
                }
            }
        }

    };

    /**
     * Does nothing in this class; it is public and not final, so a subclass can override it.
     */
    public void onDynamicSelected(DynamicDataInfo item) {

    }

    @Override
    public void onPagePrepared() {
    }

    /**
     * Tracks a note praise request. The note's praising flag is set and broadcast before the
     * request runs, then cleared and broadcast after it finishes, whatever the result. Success
     * also triggers a global refresh and a praised notification.
     */
    private class NotePraiseCallback implements TaskListener {

        private NoteInfo info;

        public NotePraiseCallback(NoteInfo info) {
            this.info = info;
        }

        @Override
        public void onPreExecute() {
            info.setPraiseing(true);
            NoteNotifier.getInstance().notifyPraising(info.isPraiseing(), NotifyFrom.TOPICBODY,
                    info);
        }

        @Override
        public void onPostExecute(Object result) {
            TData<String> t = (TData<String>) result;
            if (t.getResult() == 1) {
                DynamicRefreshManager.getInstance().refresh();
                NoteNotifier.getInstance().notifyPraised(info, NotifyFrom.TOPICBODY);
            }
            info.setPraiseing(false);
            NoteNotifier.getInstance().notifyPraising(info.isPraiseing(), NotifyFrom.TOPICBODY,
                    info);
        }

        @Override
        public void onUpdateProgress(Object paramObject) {
        }

    }

    /**
     * Same flow as NotePraiseCallback, except that the praising state lives in the fragment-wide
     * topicPraising flag instead of on the topic.
     */
    private class TopicPraiseCallback implements TaskListener {

        private Topic4Newest info;

        public TopicPraiseCallback(Topic4Newest info) {
            this.info = info;
        }

        @Override
        public void onPreExecute() {
            topicPraising = true;
            TopicPraiseNotifier.getInstance().notifyPraising(topicPraising, NotifyFrom.TOPICBODY,
                    info);
        }

        @Override
        public void onPostExecute(Object result) {
            TData<String> t = (TData<String>) result;
            if (t.getResult() == 1) {
                DynamicRefreshManager.getInstance().refresh();
                TopicPraiseNotifier.getInstance().notifyPraised(info, NotifyFrom.TOPICBODY);
            }
            topicPraising = false;
            TopicPraiseNotifier.getInstance().notifyPraising(topicPraising, NotifyFrom.TOPICBODY,
                    info);
        }

        @Override
        public void onUpdateProgress(Object paramObject) {
        }

    }

    /**
     * The back button finishes the host activity, and taps on the title bar's title view get no
     * action here. The search bar opens the search screen with this fragment's arguments, or with
     * a bundle built from the saved type and friend group when there are none. The right button
     * starts a new note, and the reload view retries the feed.
     */
    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            hostActivity.finish();
        } else if (v != titleBar.titleView) {
            if (v == searchBar) {
                Intent intent = new Intent(hostActivity, ShareDynamicSearchActivity.class);
                Bundle args = getArguments();
                if (args == null) {
                    args = new Bundle();
                    args.putInt("shareDynamicType",
                            PrefsUtil.getInt(hostActivity, DYNAMIC_NOTE_CHECK_POS_KEY,
                                    defaultType));
                    args.putString(shareGroupArgKey,
                            PrefsUtil.getString(hostActivity, FRIEND_GROUP_PREF_KEY, ""));
                }
                intent.putExtras(args);
                startActivity(intent);
            } else if (v == rightButton) {
                createNote("");
            } else if (v == reloadView) {
                loadDynamicPage(true);
            }
        }
    }

    /**
     * Drop-down menu offering the notebook list and the group home; each choice dismisses the menu
     * first.
     */
    private void showCreateMenu(View anchor) {
        CreateMenuHelper menuHelper = new CreateMenuHelper();
        final PopupWindow w = menuHelper.createPopupWindow(hostActivity);
        menuHelper.setOnMenuClickListener(new CreateMenuHelper.OnMenuClickListener() {
            @Override
            public void onNoteBookClick() {
                w.dismiss();
                openMyNote();
            }

            @Override
            public void onGroupClick() {
                w.dismiss();
                openGroupHome();
            }
        });
        w.showAsDropDown(anchor);
    }

    public void openGroupHome() {
        Intent intent = new Intent(getActivity(), HomeGroupContainerActivity.class);
        startActivity(intent);
    }

    /**
     * Requires a login; without one, nothing else happens.
     */
    public void createNote(String action) {
        if (!LoginHelper.checkLogin(getContext(), false)) {
            return;
        }
        int type = PrefsUtil.getInt(hostActivity, NEW_DYNAMIC_TYPE_PREF_KEY, 1);
        if (type == 1) {
            openCreateNote(action, (ArrayList<Attachment>) null, (ArrayList<ForwardPictureInfo>) null);
        } else {
            // 创建话题
            fetchGroupThenCreateTopic();
        }

    }

    private HttpTask<String> dataTask;

    /**
     * Fetches the notebook list from the server. When the response reports hasCreate 1, the first
     * notebook object in datas.list is saved locally and the public-note editor opens. Any other
     * outcome, including a parse error, opens the normal editor. Results that arrive after the
     * activity finished are dropped.
     */
    private void fetchNoteBookThenCreate(final String action) {
        String url = ApiUrls.getNoteBookListUrl(hostActivity);
        if (translating) {
            return;
        }
        dataTask = new HttpTask<String>(hostActivity, url, String.class, new TaskListener() {

            @Override
            public void onPreExecute() {
                translating = true;
            }

            @Override
            public void onPostExecute(Object result) {
                translating = false;
                if (ActivityUtils.isActivityFinished(hostActivity)) {
                    return;
                }
                boolean hasCreate = false;
                if (result != null) {
                    TData<String> t = (TData<String>) result;
                    if (t != null && t.getResult() == 1) {
                        try {
                            String data = t.getData();
                            if (!StringUtils2.isEmpty(data)) {
                                JSONObject json = new JSONObject(data);
                                if (json != null) {
                                    hasCreate = json.optInt("hasCreate") == 1;
                                    if (hasCreate) {
                                        JSONObject datas = json
                                                .getJSONObject("datas");
                                        if (datas != null) {
                                            JSONArray list = datas
                                                    .getJSONArray("list");
                                            if (list != null) {
                                                for (int i = 0; i < list
                                                        .length(); i++) {
                                                    JSONObject item = list
                                                            .getJSONObject(i);
                                                    if (item != null) {
                                                        NoteBook nb = JsonParser
                                                                .getInstance()
                                                                .fromJson(item.toString(),
                                                                        NoteBook.class);
                                                        if (nb != null) {
                                                            noteBookManager
                                                                    .saveNoteBook(nb);
                                                        }
                                                        openCreatePublicNote(action, null,
                                                                null);
                                                        // Returns after the first non-null entry, so only
                                                        // one notebook is saved.
                                                        return;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                openCreateNote(action, (ArrayList<Attachment>) null,
                        (ArrayList<ForwardPictureInfo>) null);
            }

            @Override
            public void onUpdateProgress(Object paramObject) {
            }

        });
        dataTask.execute(new String[0]);
    }

    /**
     * A stored cid decides the notebook: "-1" gives a bare notebook with that cid, and other
     * values a local lookup that can return null. Without a stored cid, the first name literal is
     * looked up, then the second. An empty action asks the editor to save drafts. For feed type 3
     * the editor starts without a result request and with loadType 3.
     */
    public void openCreateNote(String action, ArrayList<Attachment> list, ArrayList<ForwardPictureInfo> pictures) {
        Intent intent = new Intent(hostActivity, CreateNoteActivity.class);
        String cid = PrefsUtil.getString(hostActivity, NEW_NOTE_BOOK_PREF_KEY, "");
        NoteBook noteBook = null;
        if (!TextUtils.isEmpty(cid)) {
            if ("-1".equals(cid)) {
                noteBook = new NoteBook();
                noteBook.setCid("-1");
            } else {
                noteBook = NoteBookDao.getInstance(hostActivity)
                        .getNoteBook(cid);
            }
        } else {
            noteBook = noteBookManager.getNoteBookByName(null, "公开笔记");
            if (noteBook == null) {
                noteBook = noteBookManager.getNoteBookByName(null, "共享");
            }
        }
        intent.putExtra("noteBook", noteBook);
        intent.putExtra("action", action);
        if (StringUtils2.isEmpty(action)) {
            intent.putExtra("isSaveDraft", true);
        }
        if (list != null) {
            intent.putExtra("listAttachment", list);
        }
        if (pictures != null) {
            intent.putExtra("pictureList", pictures);
        }
        intent.putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_DYNAMIC);

        if (dynamicType == 3) {
            intent.putExtra("isPersonGroupDynamic", true);
            intent.putExtra("loadType", 3);
            hostActivity.startActivity(intent);
        } else {
            hostActivity
                    .startActivityForResult(intent, 62226);
        }
    }

    /**
     * Same launch as openCreateNote with the order reversed: the named notebooks come first, and
     * the stored cid is used only when neither name exists.
     */
    public void openCreatePublicNote(String action, ArrayList<Attachment> list, ArrayList<ForwardPictureInfo> pictures) {
        Intent intent = new Intent(hostActivity, CreateNoteActivity.class);
        NoteBook noteBook = noteBookManager.getNoteBookByName(null, "公开笔记");
        if (noteBook == null) {
            noteBook = noteBookManager.getNoteBookByName(null, "共享");
        }
        if (noteBook == null) {
            String cid = PrefsUtil.getString(hostActivity, NEW_NOTE_BOOK_PREF_KEY, "");
            if (!TextUtils.isEmpty(cid)) {
                if ("-1".equals(cid)) {
                    noteBook = new NoteBook();
                    noteBook.setCid("-1");
                } else {
                    noteBook = NoteBookDao.getInstance(hostActivity)
                            .getNoteBook(cid);
                }
            }
        }
        intent.putExtra("noteBook", noteBook);
        intent.putExtra("action", action);
        if (StringUtils2.isEmpty(action)) {
            intent.putExtra("isSaveDraft", true);
        }
        if (list != null) {
            intent.putExtra("listAttachment", list);
        }
        if (pictures != null) {
            intent.putExtra("pictureList", pictures);
        }
        intent.putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_DYNAMIC);

        if (dynamicType == 3) {
            intent.putExtra("isPersonGroupDynamic", true);
            intent.putExtra("loadType", 3);
            hostActivity.startActivity(intent);
        } else {
            hostActivity
                    .startActivityForResult(intent, 62226);
        }
    }

    /**
     * Finds a group for a new topic on a worker thread. It tries the most recent forward-history
     * group (from the first 10 entries), then the server's default group, then the first joined
     * group from GroupManager, loading the groups first when that cache is empty. If no group is
     * found at all, a toast is shown.
     */
    private void fetchGroupThenCreateTopic() {
        if (loadingGroup) {
            return;
        }
        loadingGroup = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                ForwardHistoryHelper helper = new ForwardHistoryHelper();
                List<ForwardHistory> list = helper.getHistories(hostActivity, 1, 10);
                List<Group> groups = new ArrayList<Group>();
                Group group;
                if (list != null && !list.isEmpty()) {
                    for (ForwardHistory history : list) {
                        group = history.getGroup();
                        if (group == null) {
                            // Entries without a parsed group are parsed from their stored JSON;
                            // entries that still yield nothing are skipped.
                            group = JsonParser.getInstance().fromJson(history.getJson(),
                                    Group.class);
                        }
                        if (group != null) {
                            groups.add(group);
                        }
                    }
                    defaultGroup = groups.get(0);
                    openCreateTopic(defaultGroup);
                    loadingGroup = false;
                } else {
                    String url = ApiUrls
                            .getDefaultGroupUrl(hostActivity);
                    try {
                        // A blocking download is used because this runs off the main thread. A
                        // failure leaves defaultGroup unchanged, which can mean a value from an
                        // earlier call.
                        String json = FileDownloader.getString(url);
                        JSONObject result = new JSONObject(json);
                        if (result.optInt("result") == 1) {
                            JSONObject jsonobj = result.optJSONObject("data");
                            defaultGroup = JsonParser.getInstance().fromJson(
                                    jsonobj.toString(), Group.class);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (defaultGroup != null) {
                        openCreateTopic(defaultGroup);
                        loadingGroup = false;
                    } else if (GroupManager.getInstance(getActivity())
                            .getGroups().isEmpty()) {
                        // Loading the group list is posted to uiHandler, leaving the worker
                        // thread. isFinishing is checked both before the load and when it
                        // completes.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing()) {
                                    return;
                                }
                                GroupManager
                                        .getInstance(getActivity())
                                        .loadGroups(
                                                getActivity(), new GroupManager.LoadCallback() {
                                                    @Override
                                                    public void onComplete(
                                                            boolean success,
                                                            String msg) {
                                                        // loadingGroup is cleared as soon as the load
                                                        // completes, before any early return, so a later tap
                                                        // can try again.
                                                        loadingGroup = false;
                                                        if (isFinishing()) {
                                                            return;
                                                        }
                                                        List<Group> groups = GroupManager
                                                                .getInstance(getActivity())
                                                                .getGroups();
                                                        if (groups.isEmpty()) {
                                                            ToastUtils2.showLongToast(
                                                                    hostActivity,
                                                                    hostActivity
                                                                            .getResources()
                                                                            .getString(
                                                                                    R.string.create_new_topic_without_group));
                                                            return;
                                                        }
                                                        Group group = groups
                                                                .get(0);
                                                        openCreateTopic(group);
                                                        loadingGroup = false;
                                                    }

                                                    @Override
                                                    public void onStart() {

                                                    }
                                                });
                            }
                        });
                    } else {
                        groups = GroupManager
                                .getInstance(getActivity())
                                .getGroups();
                        defaultGroup = groups.get(0);
                        openCreateTopic(defaultGroup);
                        loadingGroup = false;
                    }
                }
            }

        }).start();
    }

    /**
     * The topic editor reports back under REQUEST_CODE_CREATE_TOPIC, which onActivityResult does
     * not handle.
     */
    private void openCreateTopic(Group group) {
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group);
        args.putInt("from", ExtraConstants.FROM_DYNAMIC);
        Intent intent = new Intent(hostActivity, CreateTopicActivity.class);
        intent.putExtra("args", args);
        hostActivity.startActivityForResult(intent, REQUEST_CODE_CREATE_TOPIC);
    }

    // 好友发布/转发笔记,加载至列表后,拉取好友鲜花数据
    public void loadFriendFlowers() {
        // Cached flower data is applied first, so known entries show at once. Then the unique
        // creator puids of note rows without flower data are collected; rows by p1, p2 and p1 send
        // [p1, p2] in one request. A result that arrives after the activity finished is ignored.
        if (dynamicItems == null || dynamicItems.isEmpty()) {
            return;
        }

        applyFlowers();

        List<String> puids = new ArrayList<String>();
        for (Parcelable p : dynamicItems) {
            String puid = null;
            if (p instanceof DynamicDataInfo) {
                DynamicDataInfo info = (DynamicDataInfo) p;
                int type = info.getType();
                if (type == 2) {
                    NoteInfo note = info.getNote();
                    if (note != null && note.getFlowerData() == null) {
                        puid = note.getCreaterPuid();
                    }
                }
                if (!StringUtils2.isEmpty(puid) && !puids.contains(puid)) {
                    puids.add(puid);
                }
            }
        }
        if (!puids.isEmpty()) {
            ContactCacheManager manager = new ContactCacheManager(hostActivity);
            manager.setPuids(puids);
            manager.load(new TaskCallback() {

                @Override
                public void onPostExecute(Object result) {
                    if (ActivityUtils.isActivityFinished(getActivity())) {
                        return;
                    }
                    if (result != null) {
                        TDataList<FriendFlowerData> t = (TDataList<FriendFlowerData>) result;
                        if (t.getResult() == 1) {
                            if (t.getData().getList() != null) {
                                mergeFlowers(t.getData().getList());
                            }
                        }
                    }
                }

            });
        }

    }

    /**
     * Removes every cached entry that shares a uid or puid with any new entry, then appends the
     * new entries. The loop walks backwards so removals do not shift indexes not yet visited.
     * Example: cache [A(u1), B(u2)] plus new [B'(u2)] becomes [A, B'].
     */
    private void mergeFlowers(List<FriendFlowerData> list) {
        if (friendFlowers == null) {
            friendFlowers = new ArrayList<FriendFlowerData>();
        }
        // 移除旧的重复数据
        for (int i = friendFlowers.size() - 1; i >= 0; i--) {
            FriendFlowerData old = friendFlowers.get(i);
            for (FriendFlowerData item : list) {
                if (StringUtils2.isEqual(old.getUid(), item.getUid())
                        || StringUtils2.isEqual(old.getPuid(), item.getPuid())) {
                    friendFlowers.remove(i);
                    break;
                }
            }
        }
        // 添加最新数据
        friendFlowers.addAll(list);
        applyFlowers();
    }

    /**
     * Attaches the first matching flower entry to each row. Topics match by creator id or creator
     * puid, notes by creator puid only. The adapter is redrawn even when nothing matched.
     */
    private void applyFlowers() {
        if (dynamicItems != null && friendFlowers != null) {
            for (Parcelable p : dynamicItems) {
                if (p instanceof DynamicDataInfo) {
                    DynamicDataInfo info = (DynamicDataInfo) p;
                    for (int i = 0; i < friendFlowers.size(); i++) {
                        FriendFlowerData flower = friendFlowers.get(i);
                        if (flower != null) {
                            boolean b = false;
                            int type = info.getType();
                            if (type == 1) {
                                Topic4Newest topic = info.getTopic();
                                if (topic != null) {
                                    b = StringUtils2.isEqual(
                                            "" + topic.getCreaterId(),
                                            flower.getUid())
                                            || StringUtils2.isEqual(
                                            topic.getCreate_puid(),
                                            flower.getPuid());
                                    if (b) {
                                        topic.setFlowerData(flower);
                                        break;
                                    }
                                }
                            } else if (type == 2) {
                                NoteInfo note = info.getNote();
                                if (note != null) {
                                    b = StringUtils2.isEqual(
                                            note.getCreaterPuid(),
                                            flower.getPuid());
                                    if (b) {
                                        note.setFlowerData(flower);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the notebook list fragment. onActivityResult ignores its result under
     * REQUEST_CODE_MY_NOTE.
     */
    private void openMyNote() {
        Intent intent = new Intent(hostActivity, NoteListFragment.class);
        Bundle args = new Bundle();
        intent.putExtras(args);
        startFragmentForResult(intent, REQUEST_CODE_MY_NOTE);
    }

    /**
     * Pins (top true) or unpins a contact on the server. The person object carries the uid and the
     * requested pin state, so the callback can apply the same change to the local contact list.
     */
    protected void setContactTop(String uid, boolean top) {
        loaderManager.destroyLoader(LOADER_CONTACT_TOP);
        LoginManager loginManager = LoginManager.getInstance(hostActivity);
        loginManager.getUserInfo();
        String url = ApiUrls.getContactTopUrl(loginManager.getPuid(), loginManager.getUid(), "", uid, top ? 1 : 0);
        Bundle args = new Bundle();
        args.putString("url", url);
        loadingView.setVisibility(View.VISIBLE);
        ContactPersonInfo person = new ContactPersonInfo();
        person.setUid(uid);
        person.setTopsign(top ? 1 : 0);
        loaderManager.initLoader(LOADER_CONTACT_TOP, args, new ContactTopLoaderCallback(person));
    }

    /**
     * On success the local contact is pinned or unpinned to match. Feed types 6 and 7 then reload
     * from page one; other types just redraw.
     */
    private class ContactTopLoaderCallback implements LoaderManager.LoaderCallbacks<TMsg<String>> {
        private ContactPersonInfo person;

        public ContactTopLoaderCallback(ContactPersonInfo person) {
            this.person = person;
        }

        @Override
        public Loader<TMsg<String>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_CONTACT_TOP) {
                return new MsgLoader<String>(hostActivity, args, String.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<String>> loader, TMsg<String> data) {
            handleContactTopResult(loader, data);
        }

        public void handleContactTopResult(Loader<TMsg<String>> loader, TMsg<String> data) {
            loaderManager.destroyLoader(LOADER_CONTACT_TOP);
            loadingView.setVisibility(View.GONE);
            if (data.getResult() == 1) {
                if (person.getTopsign() == 1) {
                    contactManager.setTop(person.getUid());
                } else {
                    contactManager.cancelTop(person.getUid());
                }
                if (dynamicType == 6 || dynamicType == 7) {
                    dynamicItems = new ArrayList<>();
                    pageIndex = 1;
                    listAdapter.setRecommendLoading(true);
                    scrollThreshold = 0;
                    lastUpdateTime = "";
                    lastIndexId = "";
                    loadDynamicPage(true);
                } else {
                    listAdapter.notifyDataSetChanged();
                }
            } else {
                String msg = data.getErrorMsg();
                msg = StringUtils2.isBlank(msg) ? "加载失败了，稍候再试吧" : msg;
                ToastUtils2.showToast(hostActivity, msg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<String>> loader) {
        }
    }

    @Subscribe
    public void refreshNoteList(NoteListRefreshEvent event) {
        // Refresh events are ignored for 7000 ms after a local note deletion. A delete at time 0
        // suppresses an event at 3 s, while an event at 8 s reloads the list.
        if (System.currentTimeMillis() - lastDeleteTime <= 7000) {
            return;
        }
        reloadList();
    }

    /**
     * Removes every note row whose creator matches the event's uid or puid. Iterating backwards
     * keeps the remaining indexes valid. Topic rows are kept.
     */
    @Subscribe
    public void hideOtherNoteList(UserShieldEvent event) {
        String userId = event.getUid();
        String puid = event.getPuid();
        for (int i = dynamicItems.size() - 1; i >= 0; i--) {
            Parcelable parcelable = dynamicItems.get(i);
            if (!(parcelable instanceof DynamicDataInfo)) {
                continue;
            }
            DynamicDataInfo ddi = (DynamicDataInfo) parcelable;
            if (ddi.getType() != 2) {
                continue;
            }
            NoteInfo ni = ddi.getNote();
            if (StringUtils2.isEqual(ni.getCreaterId(), userId)
                    || StringUtils2.isEqual(ni.getCreaterPuid(), puid)) {
                dynamicItems.remove(parcelable);
            }
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Copies the attachment of the locally stored note into the first note row with the same cid.
     * Nothing happens if the note is not stored locally.
     */
    @Subscribe
    public void refreshFakeDynamic(NoteAttachmentUpdateEvent event) {
        String cid = event.getCid();
        Note note = NoteDao.getInstance(hostActivity).getNote(cid);
        if (note == null) {
            return;
        }
        for (Parcelable parcelable : dynamicItems) {
            if (!(parcelable instanceof DynamicDataInfo)) {
                continue;
            }
            DynamicDataInfo info = (DynamicDataInfo) parcelable;
            if (info.getType() != 2) {
                continue;
            }
            NoteInfo cNote = info.getNote();
            if (StringUtils2.isEqual(cNote.getCid(), cid)) {
                cNote.setAttachment(note.getAttachment());
                break;
            }
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Feed types 3 and 12 and search mode do not insert the note; a new note's cid is prepended to
     * the stored list instead, so "b,c," plus "a" gives "a,b,c,". In other feeds an edited note
     * updates its row's content, images, attachment and title, and a new note not yet listed is
     * inserted at the top with a read count of 1.
     */
    @Subscribe
    public void onNewNote(NoteSaveEvent event) {
        NoteInfo note = event.getNote();
        boolean isNew = event.isNew();
        if (dynamicType == 3 || dynamicType == 12 || shareCallback != null) {
            if (isNew) {
                String lastestNoteCids = PrefsUtil.getString(hostActivity,
                        LATEST_INSERT_NOTE_PREF_KEY, "");
                String cid = note.getCid();
                if (!StringUtils2.isEmpty(cid)) {
                    String cids = cid + "," + lastestNoteCids;
                    PrefsUtil.putString(hostActivity, LATEST_INSERT_NOTE_PREF_KEY, cids);
                }
                if (dynamicType == 12
                        && NewFeatureCoverManager.getInstance().shouldShowNoteCover321()) {
                    NewFeatureCoverManager.getInstance().showCover(0);
                }
            }
            return;
        }
        if (note == null) {
            return;
        }
        if (!isNew) {
            for (Parcelable parcelable : dynamicItems) {
                if (!(parcelable instanceof DynamicDataInfo)) {
                    continue;
                }
                DynamicDataInfo info = (DynamicDataInfo) parcelable;
                NoteInfo cNote = info.getNote();
                if (cNote == null) {
                    continue;
                }
                if (!StringUtils2.isEqual(note.getCid(), cNote.getCid())) {
                    continue;
                }
                cNote.setContent(note.getContent());
                cNote.setImgs(note.getImgs());
                cNote.setAttachment(note.getAttachment());
                cNote.setTitle(note.getTitle());
                info.setNote(cNote);
                break;
            }
        } else {
            // A note already listed under the same cid is not inserted again.
            if (containsNote(note)) {
                return;
            }
            DynamicDataInfo newItem = new DynamicDataInfo();
            newItem.setType(2);
            note.setReadPersonCount(1);
            newItem.setNote(note);
            dynamicItems.add(0, newItem);
        }

        loadFriendFlowers();

        listAdapter.notifyDataSetChanged();
    }

    /**
     * Matches any row that holds a note with the same cid, whatever the row's type.
     */
    private boolean containsNote(NoteInfo note) {
        boolean included = false;
        for (Parcelable parcelable : dynamicItems) {
            if (!(parcelable instanceof DynamicDataInfo)) {
                continue;
            }
            DynamicDataInfo info = (DynamicDataInfo) parcelable;
            NoteInfo cNote = info.getNote();
            if (cNote == null) {
                continue;
            }

            if (StringUtils2.isEqual(note.getCid(), cNote.getCid())) {
                included = true;
                break;
            }
        }
        return included;
    }

    /**
     * Ignores an empty id or a count of 0 or less. Event type 2 updates the first note row with
     * that cid, and type 1 the first topic row with that id. Any other event type matches nothing
     * but still redraws.
     */
    @Subscribe
    public void refreshDynamicReadCount(ReadCountEvent event) {
        String cid = event.getId();
        int count = event.getCount();
        int type = event.getType();
        if (StringUtils2.isEmpty(cid) || count <= 0) {
            return;
        }
        for (Parcelable parcelable : dynamicItems) {
            if (!(parcelable instanceof DynamicDataInfo)) {
                continue;
            }
            DynamicDataInfo info = (DynamicDataInfo) parcelable;
            if (type == 2) { // 笔记
                if (info.getType() != 2) {
                    continue;
                }
                NoteInfo cNote = info.getNote();
                if (!StringUtils2.isEqual(cNote.getCid(), cid)) {
                    continue;
                }
                cNote.setReadPersonCount(count);
            } else { // 话题
                if (type != 1 || info.getType() != 1) {
                    continue;
                }
                Topic4Newest topic = info.getTopic();
                if (!StringUtils2.isEqual("" + topic.getId(), cid)) {
                    continue;
                }
                topic.setReadPersonCount(count);
            }
            break;
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * When the event's reload flag is set, the note is fetched again from the server. Otherwise
     * the praise, read and reply counts and the praise state are copied into every note row with
     * the cid. A reply count of 0 also clears the last reply, and the notebook name is replaced
     * only by a non-empty one.
     */
    @Subscribe
    public void onNoteOpend(NoteOpenEvent event) {
        NoteInfo eventNoteInfo = event.getNoteInfo();
        boolean isPraise = event.isReload();
        String cid = eventNoteInfo.getCid();
        if (isPraise) {
            loadNoteInfo(eventNoteInfo);
        } else {
            for (Parcelable parcelable : dynamicItems) {
                if (!(parcelable instanceof DynamicDataInfo)) {
                    continue;
                }
                DynamicDataInfo info = (DynamicDataInfo) parcelable;
                if (info.getType() != 2) {
                    continue;
                }
                NoteInfo cNote = info.getNote();
                if (!StringUtils2.isEqual(cNote.getCid(), cid)) {
                    continue;
                }
                cNote.setPraise_count(eventNoteInfo.getPraise_count());
                cNote.setReadPersonCount(eventNoteInfo.getReadPersonCount());
                cNote.setReply_count(eventNoteInfo.getReply_count());
                if (eventNoteInfo.getReply_count() == 0) {
                    cNote.setLastReply(null);
                }
                if (!StringUtils2.isEmpty(eventNoteInfo.getNotebookName())) {
                    cNote.setNotebookName(eventNoteInfo.getNotebookName());
                }
                cNote.setIsPraise(eventNoteInfo.getIsPraise());
                info.setNote(cNote);
            }
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * When the refresh flag is set, the topic is fetched again. Otherwise the counts and praise
     * state are copied into every topic row with the same id.
     */
    @Subscribe
    public void onTopicOpend(TopicOpenedEvent event) {
        boolean isPraise = event.isRefresh();
        Topic topic = event.getTopic();

        if (isPraise) {
            loadTopicInfo("" + topic.getId());
        } else {
            Parcelable parcelable = null;
            DynamicDataInfo info = null;
            for (int i = 0; i < dynamicItems.size(); i++) {
                parcelable = dynamicItems.get(i);
                if (!(parcelable instanceof DynamicDataInfo)) {
                    continue;
                }
                info = (DynamicDataInfo) parcelable;
                if (info.getType() != 1) {
                    continue;
                }
                Topic4Newest cTopic = info.getTopic();
                if (cTopic.getId() == topic.getId()) {
                    cTopic.setPraise_count(topic.getPraise_count());
                    cTopic.setReadPersonCount(topic.getReadPersonCount());
                    cTopic.setReply_count(topic.getReply_count());
                    cTopic.setIsPraise(topic.getIsPraise());
                    info.setTopic(cTopic);
                }
            }
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Destroys the previous topic refresh so that initLoader starts a request for this topic id.
     */
    private void loadTopicInfo(String topicId) {
        if (StringUtils2.isEmpty(topicId)) {
            return;
        }
        loaderManager.destroyLoader(LOADER_TOPIC_REFRESH);
        String url = ApiUrls.getTopicInfoUrl(
                hostActivity, topicId, 200);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_TOPIC_REFRESH, args,
                new TopicInfoLoaderCallback(topicId));
    }

    /**
     * Replaces the first topic row with the matching id by the server's item at the same index. A
     * null item or a non-topic type changes nothing.
     */
    private final class TopicInfoLoaderCallback implements LoaderManager.LoaderCallbacks<TMsg<DynamicDataInfo>> {
        String topicId;

        public TopicInfoLoaderCallback(String topicId) {
            this.topicId = topicId;
        }

        @Override
        public Loader<TMsg<DynamicDataInfo>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_TOPIC_REFRESH) {
                return new MsgLoader<DynamicDataInfo>(hostActivity,
                        args, DynamicDataInfo.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<DynamicDataInfo>> loader,
                                   TMsg<DynamicDataInfo> data) {
            handleTopicInfoResult(loader, data);
        }

        public void handleTopicInfoResult(Loader<TMsg<DynamicDataInfo>> loader,
                                          TMsg<DynamicDataInfo> data) {
            loaderManager.destroyLoader(LOADER_TOPIC_REFRESH);
            if (data.getResult() == 1) {
                DynamicDataInfo msgDdi = data.getMsg();
                if (msgDdi == null) {
                    return;
                }
                int type = msgDdi.getType();
                for (int i = 0; i < dynamicItems.size(); i++) {
                    Parcelable parcelable = dynamicItems.get(i);
                    if (!(parcelable instanceof DynamicDataInfo)) {
                        continue;
                    }
                    DynamicDataInfo ddi = (DynamicDataInfo) parcelable;
                    if (type != 1 || ddi.getType() != 1) {
                        continue;
                    }
                    Topic4Newest cTopic = ddi.getTopic();
                    if (topicId
                            .equals("" + cTopic.getId())) {
                        dynamicItems.remove(parcelable);
                        dynamicItems.add(i, msgDdi);
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<DynamicDataInfo>> loader) {

        }

    }

    /**
     * Same pattern as loadTopicInfo, keyed by the note cid.
     */
    private void loadNoteInfo(NoteInfo note) {
        if (note == null) {
            return;
        }
        loaderManager.destroyLoader(LOADER_NOTE_REFRESH);
        String url = ApiUrls.getNoteInfoUrl(
                hostActivity, note.getCid(), 1, 200);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_NOTE_REFRESH, args,
                new NoteInfoLoaderCallback());
    }

    /**
     * Swaps the fresh note into the first row with the same cid, carrying over that row's flower
     * data and opened state from the old copy.
     */
    private final class NoteInfoLoaderCallback implements LoaderManager.LoaderCallbacks<TMsg<DynamicDataInfo>> {

        @Override
        public Loader<TMsg<DynamicDataInfo>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_NOTE_REFRESH) {
                return new MsgLoader<DynamicDataInfo>(hostActivity,
                        args, DynamicDataInfo.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<DynamicDataInfo>> loader,
                                   TMsg<DynamicDataInfo> data) {
            handleNoteInfoResult(loader, data);
        }

        public void handleNoteInfoResult(Loader<TMsg<DynamicDataInfo>> loader,
                                         TMsg<DynamicDataInfo> data) {
            loaderManager.destroyLoader(LOADER_NOTE_REFRESH);
            if (data.getResult() == 1) {
                DynamicDataInfo msgDdi = data.getMsg();
                if (msgDdi == null) {
                    return;
                }
                int type = msgDdi.getType();
                DynamicDataInfo ddi = null;
                for (Parcelable parcelable : dynamicItems) {
                    if (parcelable instanceof DynamicDataInfo) {
                        ddi = (DynamicDataInfo) parcelable;
                        if (type == 2 && ddi.getType() == 2 && ddi.getNote().getCid().equals(msgDdi.getNote().getCid())) {
                            msgDdi.getNote().setFlowerData(ddi.getNote().getFlowerData());
                            msgDdi.getNote().setOpenedState(ddi.getNote().getOpenedState());
                            ddi.setNote(msgDdi.getNote());
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<DynamicDataInfo>> loader) {

        }

    }

    /**
     * Events for the current year are ignored. A new year reloads only when friendGroupId is set,
     * which search mode requires.
     */
    @Subscribe
    public void onTimeChange(YearChangedEvent event) {
        int year = event.getYear();
        if (year == calendarYear) {
            return;
        }
        calendarYear = year;
        if (!StringUtils2.isEmpty(friendGroupId)) {
            reloadList();
        }
    }

    /**
     * Delivered on the main thread. The moved note's row takes the new notebook cid, plus the name
     * and opened state from the local notebook. An unknown notebook gives the root-folder label
     * and opened state 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoveNote(NoteMovedEvent event) {
        Note carrier = event.getNote();
        if (carrier == null) {
            return;
        }
        Parcelable parcelable = null;
        for (int i = 0; i < dynamicItems.size(); i++) {
            parcelable = dynamicItems.get(i);
            if (!(parcelable instanceof DynamicDataInfo)) {
                continue;
            }
            DynamicDataInfo ddi = (DynamicDataInfo) parcelable;
            if (ddi.getType() != 2) {
                continue;
            }
            if (!StringUtils2.isEqual(ddi.getNote().getCid(), carrier.getCid())) {
                continue;
            }

            NoteInfo note = ddi.getNote();
            note.setNotebookCid(carrier.getNotebookCid());
            NoteBook notebook = noteBookManager.getNoteBook(carrier.getNotebookCid());
            if (notebook != null) {
                note.setNotebookName(notebook.getName());
                note.setOpenedState(notebook.getOpenedState());
            } else {
                note.setNotebookName(getString(R.string.comment_root_folder));
                note.setOpenedState(0);
            }
            break;
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the last note row with the deleted cid: the loop runs backwards and stops at the
     * first match.
     */
    @Subscribe
    public void onNoteDel(NoteDeleteEvent event) {
        String cid = event.getCid();
        for (int i = dynamicItems.size() - 1; i >= 0; i--) {
            Parcelable parcelable = dynamicItems.get(i);
            if (!(parcelable instanceof DynamicDataInfo)) {
                continue;
            }
            DynamicDataInfo ddi = (DynamicDataInfo) parcelable;
            if (ddi.getType() != 2) {
                continue;
            }
            NoteInfo note = ddi.getNote();
            if (note != null && StringUtils2.isEqual(cid, note.getCid())) {
                dynamicItems.remove(parcelable);
                break;
            }
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the last topic row with the deleted topic's id, walking backwards and stopping at
     * the first match.
     */
    @Subscribe
    public void onTopicDel(TopicDeletedEvent event) {
        Topic topic = event.getTopic();
        for (int i = dynamicItems.size() - 1; i >= 0; i--) {
            Parcelable parcelable = dynamicItems.get(i);
            if (!(parcelable instanceof DynamicDataInfo)) {
                continue;
            }
            DynamicDataInfo ddi = (DynamicDataInfo) parcelable;
            if (ddi.getType() != 1) {
                continue;
            }
            Topic4Newest cTopic = ddi.getTopic();
            if (cTopic != null && topic.getId() == cTopic.getId()) {
                dynamicItems.remove(parcelable);
                break;
            }
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * EventBus registration lasts from here until onDestroy, so events are handled even while the
     * fragment is stopped or its view is gone.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Only events for tab index 1 scroll this list.
     */
    @Subscribe
    public void onBackTop(BackTopEvent event) {
        if (event.getTabIndex() == 1) {
            scrollToTop();
        }
    }

    /**
     * The list is cleared and the adapter redrawn even when the view is already gone, and the
     * method stops there in that case. Otherwise paging, the recommendation state and the pending
     * recommendation loader are reset, and page one loads with the loading view showing.
     */
    public void reloadList() {
        dynamicItems.clear();
        listAdapter.notifyDataSetChanged();
        if (listView == null) { // 界面已销毁
            return;
        }
        listView.setSelection(0);
        loadingView.setVisibility(View.VISIBLE);
        pageIndex = 1;
        lastUpdateTime = "";
        lastIndexId = "";
        scrollThreshold = 0;
        recommendPageIndex = 1;
        loaderManager.destroyLoader(LOADER_RECOMMEND_LIST);
        recommendPage = null;
        listAdapter.setRecommendLoading(true);
        loadDynamicPage(true);
    }

    /**
     * Starts friend validation with the row's creator. Topics use the creator uid when that string
     * is not empty and the puid otherwise; notes need a creator puid. validateSelf is passed
     * inverted.
     */
    public void addFriend(DynamicDataInfo info,
                          boolean validateSelf) {
        if (info == null) {
            return;
        }
        String puid;
        int type = info.getType();
        if (type == 1) {
            Topic4Newest topic = info.getTopic();
            if (topic == null) {
                return;
            }
            String uid = "" + topic.getCreaterId();
            puid = topic.getCreate_puid();
            if (!StringUtils2.isEmpty((uid))) {
                ValidateFriendActivity.startByUid(hostActivity,
                        REQUEST_CODE_VALIDATE_FRIEND, uid, !validateSelf);
            } else if (!StringUtils2.isEmpty(puid)) {
                ValidateFriendActivity.startByPuid(hostActivity,
                        REQUEST_CODE_VALIDATE_FRIEND, puid, !validateSelf);
            }
        } else if (type == 2) {
            NoteInfo note = info.getNote();
            if (note == null) {
                return;
            }
            puid = note.getCreaterPuid();
            if (StringUtils2.isEmpty((puid))) {
                return;
            }
            ValidateFriendActivity.startByPuid(hostActivity,
                    REQUEST_CODE_VALIDATE_FRIEND, puid, !validateSelf);
        }
    }

    /**
     * A friend validation OK redraws the list and may show a feature cover in type 12. Topic-body
     * and notebook-list results are ignored, and an add-member OK reloads. Live web attachments
     * and camera captures open the note editor.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_VALIDATE_FRIEND) {
            if (resultCode == Activity.RESULT_OK) {
                listAdapter.notifyDataSetChanged();
                if (dynamicType == 12 && NewFeatureCoverManager.getInstance().shouldShowNoteCover322()) {
                    NewFeatureCoverManager.getInstance().showCover(1);
                }
            }
        } else if (requestCode != REQUEST_CODE_TOPIC_BODY) {
            if (requestCode == REQUEST_CODE_ADD_MEMBER) {
                if (resultCode == Activity.RESULT_OK) {
                    reloadList();
                }
            } else if (requestCode != REQUEST_CODE_MY_NOTE) {
                if (requestCode == REQUEST_CODE_LIVE_WEB) {
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        ArrayList<Attachment> list = data.getParcelableArrayListExtra("attachmentList");
                        if (list != null) {
                            openCreateNote("live", list, null);
                        }
                    }
                } else if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
                    JCameraResult cr = data
                            .getParcelableExtra("data");
                    ArrayList<ForwardPictureInfo> picLists = new ArrayList<ForwardPictureInfo>();
                    if (cr != null) {
                        // Capture mode 1 returns images: each URI's scheme-specific part becomes a
                        // local path, and the last image is also recorded and saved to recent
                        // pictures. Mode 2 returns a video, which handleVideo turns into an
                        // attachment.
                        int optMode = cr.getOptMode();
                        if (optMode == 1) {
                            List<Uri> images = cr.getImageUris();
                            if (images == null || images.isEmpty()) {
                                return;
                            }
                            for (Uri u : images) {
                                String path = u.getSchemeSpecificPart();
                                ForwardPictureInfo info = new ForwardPictureInfo();
                                info.setLocalPath(path);
                                picLists.add(info);
                            }
                            takePhotoFile = new File(
                                    images.get(images.size() - 1)
                                            .getSchemeSpecificPart());
                            saveTakePhoto();
                            openCreateNote("camera", null, picLists);
                        } else if (optMode == 2) {
                            Uri videoUri = cr.getVideoUri();
                            handleVideo(videoUri);
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns the video into an attachment and opens the editor with action "camera". Both callbacks
     * do nothing after the activity has finished, and an error shows a toast only when it has a
     * message.
     */
    private void handleVideo(Uri uri) {
        AttachVideoHelper.parseFromUri(hostActivity, uri, new AttachVideoHelper.ResultCallback() {
            @Override
            public void onResult(Attachment attachment) {
                if (ActivityUtils.isActivityFinished(getActivity())) {
                    return;
                }
                if (attachment != null) {
                    ArrayList<Attachment> list = new ArrayList<Attachment>();
                    list.add(attachment);
                    openCreateNote("camera", list, null);
                }

            }

            @Override
            public void onError(String msg) {
                if (ActivityUtils.isActivityFinished(getActivity())) {
                    return;
                }
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils2.showToast(hostActivity, msg);
                }
            }

        }, titleBar, false);
    }

    /**
     * Records the photo in recent pictures for uploadNoteCid and broadcasts a media scan for the
     * file so media indexes pick it up. A missing file is skipped, and failures are logged.
     */
    private void saveTakePhoto() {
        new Thread() {
            @Override
            public void run() {
                if (takePhotoFile.exists()) {
                    try {
                        RecentPictureDao recentPictureDao = new RecentPictureDao();
                        recentPictureDao.saveToRecent(hostActivity,
                                uploadNoteCid, takePhotoFile.getAbsolutePath());
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = Uri.fromFile(takePhotoFile);
                        intent.setData(uri);
                        hostActivity.sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.run();
    }

    /**
     * Unregisters from EventBus and from skin changes, matching onCreate and bindViews. The stored
     * list of new note cids is dropped with the fragment.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        NightModeHelper.removeSkinChangeListener(this);
        PrefsUtil.remove(hostActivity, LATEST_INSERT_NOTE_PREF_KEY);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        chatManager.onResume();
    }

    /**
     * Reapplies the colors and redraws the rows when night mode changes.
     */
    @Override
    public void onSkinChanged() {
        applyTheme();
        listAdapter.notifyDataSetChanged();
    }

    private void applyTheme() {
        containerView.setBackgroundResource(NightModeHelper.getSkinResourceId(hostActivity, R.color.background));
        listView.setBackgroundResource(NightModeHelper.getSkinResourceId(hostActivity, R.color.background));
        titleText.setTextColor(NightModeHelper.getSkinColor(hostActivity, R.color.CommentTextColor));
        titleBar.titleView.setTextColor(NightModeHelper.getSkinColor(hostActivity, R.color.CommentTextColor));
        searchBar.setMode(NightModeHelper.getMode());
        titleBar.setTitleBackgroundColor(NightModeHelper.getSkinResourceId(hostActivity, R.drawable.top_toolbar_bg));
        listView.setThemeMode(NightModeHelper.getMode());
    }

    /**
     * The first event after setup is skipped; see skipFirstNoteGroupEvent. endReached is reset so
     * the new group shows cached rows first. For feed types 21, 1 and 10 in the own feed, the
     * local notes on screen are remembered so loadDraftNotes pins them after the reload.
     */
    @Override
    public void onNoteGroupChanged(NoteGroup newCatalog) {
        if (skipFirstNoteGroupEvent) {
            skipFirstNoteGroupEvent = false;
            return;
        }
        endReached = false;
        if ((dynamicType == 21
                || dynamicType == 1
                || dynamicType == 10) && shareCallback == null) {
            saveCurrentNoteIds();
        }
        reloadList();
    }

    private View noteHeaderView;

    /**
     * emptyContainer is found inside the search bar, not in the content layout. The search bar and
     * header become list headers only when shareCallback is still null at this point.
     */
    private void bindViews(View view) {
        emptyContainer = searchBar.findViewById(R.id.container);
        titleBar = (DynamicListTitleBar) view.findViewById(R.id.viewTitleBar);
        // 点击标题栏回到顶部
        titleBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });
        // 固定头部我的笔记
        ((TextView) headerView.findViewById(R.id.tv_content)).setText(hostActivity.getString(R.string.dynamic_my_note));
        ((CircleImageView) headerView.findViewById(R.id.iv_icon)).setImageResource(R.drawable.icon_dynamic_notebook);
        headerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openMyNote();
            }
        });
        floatLayout = (FloatListRelativeLayout) view.findViewById(R.id.vgFloat);
        listView = (FloatListView) view.findViewById(R.id.listView);
        loadingView = view.findViewById(R.id.viewLoading);
        reloadView = view.findViewById(R.id.viewReload);
        reloadView2 = view.findViewById(R.id.viewReload2);
        reloadView2.setClickable(false);
        noDataText = (TextView) view.findViewById(R.id.tvNoDataTip);
        noDataText.setText("亲，小伙伴还没有共享笔记哦");
        reloadView.setOnClickListener(this);
        listView.initFooter();
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadDynamicPage(false);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The back-to-top button shows only when scrollThreshold is set and the visible
                // rows reach past it.
                if (visibleItemCount + firstVisibleItem > scrollThreshold
                        && totalItemCount > 0 && scrollThreshold > 0) {
                    backTopView.setVisibility(View.VISIBLE);
                } else {
                    backTopView.setVisibility(View.GONE);
                }
                // A -1 offset means no row exists yet after the headers, so the gesture check is
                // skipped.
                int offset = getHeaderOffset(firstVisibleItem);
                if (offset == -1) {
                    return;
                }
                // 当列表滚动的高度大于3屏时显示手势引导
                if (offset > screenHeight * 3
                        && NewFeatureCoverManager.getInstance().isGestureGuidePending(hostActivity)) {
                    // After an estimated three screens of scrolling, the pending gesture guide is
                    // shown once and marked as done.
                    NewFeatureCoverManager.getInstance().setGestureGuide(0);
                    NewFeatureCoverManager.getInstance().showGestureGuide();
                }
            }
        });
        if (shareCallback == null) {
            listView.addHeaderView(searchBar);
            headerAdded = true;
        }
        if (shareCallback == null) {
            listView.addHeaderView(headerView);
        }
        searchBar.setOnClickListener(this);
        leftButton = (Button) view.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        leftButton.setText("");
        leftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navigation_img_back, 0, 0, 0);
        rightButton = (Button) view.findViewById(R.id.btnRight);
        rightButton.setOnClickListener(this);
        rightButton2 = (Button) view.findViewById(R.id.btnRight2);
        rightButton2.setOnClickListener(this);
        titleText = (TextView) view.findViewById(R.id.tvTitle);
        backTopView = (ImageView) view.findViewById(R.id.ivBackTop);
        containerView = view.findViewById(R.id.container);
        backTopView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }

        });
        NightModeHelper.addSkinChangeListener(this);
        applyTheme();
    }

    /**
     * Pull-to-refresh remembers local notes for the same feed types as onNoteGroupChanged and
     * resets paging. It flips the recommendation type between the person code 200000001 and the
     * group code 5, drops the pending recommendation loader, and reloads without the loading view.
     */
    private void refreshList() {
        if ((dynamicType == 21
                || dynamicType == 1
                || dynamicType == 10)
                && shareCallback == null) {
            saveCurrentNoteIds();
        }
        dynamicItems = new ArrayList<Parcelable>();
        this.pageIndex = 1;
        scrollThreshold = 0;
        lastUpdateTime = "";
        lastIndexId = "";
        recommendPageIndex = 1;
        listAdapter.setRecommendLoading(true);

        // 推荐类型在推荐人和推荐小组之间切换
        if (recommendTypeFilter == 200000001) {
            recommendTypeFilter = 5;
        } else {
            recommendTypeFilter = 200000001;
        }
        loaderManager.destroyLoader(LOADER_RECOMMEND_LIST);
        recommendPage = null;
        loadDynamicPage(false);
    }

    /**
     * Collects the cids of note rows among the first PAGE_SIZE rows whose local copy has version 0
     * and an edit status other than 5 or 2, written as "a,b,". Nothing is written when no row
     * qualifies, so the previously stored list stays.
     */
    private void saveCurrentNoteIds() {
        StringBuilder sb = new StringBuilder();
        if (!dynamicItems.isEmpty()) {
            for (int i = 0; i < dynamicItems.size() && i < PAGE_SIZE; i++) {
                Parcelable parcelable = dynamicItems.get(i);
                if (!(parcelable instanceof DynamicDataInfo)) {
                    continue;
                }
                DynamicDataInfo info = (DynamicDataInfo) parcelable;
                if (info.getType() != 2) {
                    continue;
                }
                String cid = info.getNote().getCid();
                if (StringUtils2.isEmpty(cid)) {
                    continue;
                }
                Note note = noteManager.getNote(cid);
                if (note == null
                        || note.getVersion() != 0
                        || note.getEditStatus() == 5
                        || note.getEditStatus() == 2) {
                    continue;
                }
                sb.append(cid);
                sb.append(",");
            }
        }
        String ids = sb.toString();
        if (!StringUtils2.isEmpty(ids)) {
            PrefsUtil.putString(hostActivity, LATEST_INSERT_NOTE_PREF_KEY, ids);
        }
    }

    /**
     * When the list is far down, it first jumps to row 10 so the smooth scroll stays short; first
     * visible 50 and last 55 jumps to 10. After 20 ms it smooth-scrolls to the top and refreshes
     * the feed.
     */
    private void scrollToTop() {
        if (listView != null) {
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int lastVisiblePosition = listView.getLastVisiblePosition();
            if (firstVisiblePosition != 0 && lastVisiblePosition > 10) {
                listView.setSelection(10);
            }
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPosition(0);
                    refreshList();
                }
            }, 20);
            backTopView.setVisibility(View.GONE);
        }
    }

    /**
     * Estimates scroll distance as the height of the first child after the headers times the first
     * visible position. Example: 300 px rows with first visible 40 give 12000, more than three
     * screens of 2000 px. Returns -1 when that child does not exist.
     */
    private int getHeaderOffset(int firstVisibleItem) {
        View view = listView.getChildAt(listView.getHeaderViewsCount());
        if (view == null) {
            return -1;
        }
        return view.getHeight() * firstVisibleItem;
    }

    /**
     * An empty tip falls back to the default text. For selected group id 3, the first occurrence
     * of the add label in the tip becomes a colored link that opens the member picker for the
     * current person group. LinkMovementMethod is what lets the span receive clicks.
     */
    private void showEmptyTip(String tip) {
        if (StringUtils2.isEmpty(tip)) {
            noDataText.setText("亲，小伙伴还没有共享笔记哦");
            return;
        }
        if (3 == titleBar.getSelNoteGroup().getId()) {
            int start = tip.indexOf("添加");
            if (start >= 0) {
                SpannableString ss = new SpannableString(tip);
                ClickableSpan span = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (!StringUtils2.isEmpty(groupId)) {
                            PersonGroup group = contactManager.getPersonGroup(groupId);
                            if (group != null) {
                                openAddMember(group);
                            }
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(0xFF0099FF);
                    }
                };
                ss.setSpan(span, start, start + "添加".length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                noDataText.setText(ss);
                noDataText.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                noDataText.setText(tip);
            }
        } else {
            noDataText.setText(tip);
        }
    }

    /**
     * Does nothing when the title bar's group menu view is GONE. Otherwise it resets the title bar
     * and hides the menu, and in owner mode it reselects the saved group, using defaultType when
     * the stored id is 0.
     */
    protected void restoreNoteGroup() {
        if (titleBar.groupMenuView.getVisibility() == View.GONE) {
            return;
        }
        titleBar.setType(0);
        titleBar.hideGroupMenu();
        if (isOwnerMode) {
            int type = Integer.valueOf(PrefsUtil.getInt(hostActivity,
                    DYNAMIC_NOTE_CHECK_POS_KEY, 0));
            String fgid = PrefsUtil.getString(hostActivity, FRIEND_GROUP_PREF_KEY, "");
            type = type == 0 ? defaultType : type;
            String name = PrefsUtil.getString(hostActivity,
                    FRIEND_GROUP_NAME_PREF_KEY, "");
            titleBar.selectNoteGroup(type, fgid, name);
        }
    }

    /**
     * Merges the waiting recommendation page once both loads have finished, then clears it so it
     * is merged only once.
     */
    private void flushRecommend() {
        if (recommendLoaded && listLoaded && recommendPage != null) {
            mergeRecommend(recommendPage);
            listAdapter.notifyDataSetChanged();
            recommendPage = null;
        }
    }

    /**
     * Inserts a recommend block into the list. On page 1 the block goes at index 2 (or at the end
     * when there are fewer than 3 rows), and the tagged top items go at index 0 with
     * setIsActivity(1). On later pages new recommendations are appended to the existing block,
     * or a new block is built when none exists yet. Every recommendation in the list is assumed
     * to share the type of the first one.
     */
    private void mergeRecommend(TDynamicRecommendList<DynamicRecommend> result) {
        List<DynamicDataInfo> topDynamicList = result.getListTag();
        List<DynamicRecommend> listRecommend = result.getList();
        int position = 0;
        int type;
        if (listRecommend != null && !listRecommend.isEmpty()) {
            type = listRecommend.get(0).getType();
        } else {
            type = 0;
        }
        // A type of 0 marks an empty recommendation list; in that case neither the block nor the
        // tagged top items are inserted.
        if (type != 0) {
            filterRecommend(listRecommend, type);

            // This is read before the caller increments pageIndex. Page 1 builds the block; any
            // other page extends it, or builds it when no block exists yet.
            if (pageIndex != 1) {
                // 非第一页时追加到已有的推荐列表
                DynamicRecommendList recommendList = null;
                // Only the first recommendation block in the list is extended.
                for (int i = 0; i < dynamicItems.size(); i++) {
                    Parcelable parcelable = dynamicItems.get(i);
                    if (parcelable instanceof DynamicRecommendList) {
                        recommendList = (DynamicRecommendList) parcelable;
                        position = i;
                        break;
                    }
                }
                if (recommendList != null) {
                    List<DynamicRecommend> list = recommendList.getList();
                    // If either the existing block or the new page is empty, the list is left
                    // unchanged. Otherwise the extended block is removed and inserted again at the
                    // same index.
                    if (!list.isEmpty() && !listRecommend.isEmpty()) {
                        list.addAll(listRecommend);
                        recommendList.setList(list);
                        dynamicItems.remove(position);
                        dynamicItems.add(position, recommendList);
                        listAdapter.notifyDataSetChanged();
                        return;
                    }
                    return;
                }
            }
            // Example: with 5 rows the new block becomes the third row (index 2); with 2 rows it
            // is appended.
            if (!listRecommend.isEmpty() && !dynamicItems.isEmpty()) {
                DynamicRecommendList recommendList = new DynamicRecommendList();
                recommendList.setType(type);
                recommendList.setList(listRecommend);
                // 添加排行
                if (dynamicItems.size() >= 3) {
                    dynamicItems.add(2, recommendList);
                } else {
                    dynamicItems.add(recommendList);
                }
            }
            // 添加头部推荐
            if (topDynamicList != null && !topDynamicList.isEmpty() && !dynamicItems.isEmpty()) {
                for (DynamicDataInfo ddi : topDynamicList) {
                    ddi.setIsActivity(1);
                }
                dynamicItems.addAll(0, topDynamicList);
            }
        }
    }

    /**
     * For each top item, removes at most one list entry with the same type and relation id.
     * Stopping right after the removal keeps the for-each iterator from failing on the changed
     * list.
     */
    private void removeDuplicateRecommend(
            List<DynamicRecommend> topDynamicList,
            List<DynamicRecommend> listRecommend) {
        if (topDynamicList == null || topDynamicList.isEmpty() || listRecommend == null || listRecommend.isEmpty()) {
            return;
        }
        for (int i = 0; i < topDynamicList.size(); i++) {
            DynamicRecommend tdri = topDynamicList.get(i);
            int topType = tdri.getType();
            for (DynamicRecommend dr : listRecommend) {
                if (topType == dr.getType()
                        && StringUtils2.isEqual(
                        tdri.getRelationId(), dr.getRelationId())) {
                    listRecommend.remove(dr);
                    break;
                }
            }
        }
    }

    // 过滤掉已是好友的推荐人和已加入的推荐小组
    private void filterRecommend(List<DynamicRecommend> list, int type) {
        // Steps i back after each removal so the following entry is not skipped. Person entries
        // are dropped when their info is missing or when the contact store reports a friend status
        // of 1 or more by puid or by uid. Group entries are dropped when already joined; otherwise
        // their join flag is cleared.
        if (list == null || list.isEmpty()) {
            return;
        }
        if (type == 200000001) {
            for (int i = 0; i < list.size(); i++) {
                DynamicRecommend dr = list.get(i);
                DynamicPersonInfo dpi = dr.getDynamicPersonInfo();
                if (dpi == null) {
                    list.remove(i);
                    i--;
                    continue;
                }
                String puid = "" + dpi.getPuid();
                if (!StringUtils2.isEmpty(puid)) {
                    int status = contactManager
                            .getFriendStatusByPuid(puid);
                    if (status >= 1) {
                        list.remove(i);
                        i--;
                        continue;
                    }
                }
                String uid = "" + dpi.getUid();
                if (!StringUtils2.isEmpty(uid)) {
                    int status = contactManager
                            .getFriendStatusByUid(uid);
                    if (status >= 1) {
                        list.remove(i);
                        i--;
                    }
                }

            }
        } else if (type == 5) {
            for (int i = 0; i < list.size(); i++) {
                DynamicRecommend dr = list.get(i);
                DynamicGroup dg = dr.getDynamicGroup();
                if (GroupManager
                        .getInstance(hostActivity)
                        .isJoined("" + dg.getId())) {
                    list.remove(i);
                    i--;
                } else {
                    dg.setJoin(false);
                }
            }
        }
    }

    /**
     * On becoming visible, checks for unsynced notes and refreshes the feed through refreshOnTab.
     */
    @Override
    public void onVisibleChanged(boolean selected) {
        if (selected) {
            checkNoteSync();
            refreshOnTab();
        }
    }

    /**
     * An open group menu is only closed, and a list scrolled away from the top is left as it is.
     * Otherwise paging resets and page one reloads. A logged-out user gets an empty list bound to
     * the adapter and no request.
     */
    public void refreshOnTab() {
        if (titleBar.groupMenuView.getVisibility() != View.GONE) {
            titleBar.hideGroupMenu();
            listAdapter.notifyDataSetChanged();
            return;
        }
        if (listView.getFirstVisiblePosition() != 0) {
            return;
        }
        dynamicItems = new ArrayList<Parcelable>();
        pageIndex = 1;
        listAdapter.setRecommendLoading(true);
        scrollThreshold = 0;
        lastUpdateTime = "";
        lastIndexId = "";
        if (!LoginManager.getInstance(hostActivity).isLoggedIn()) {
            listAdapter.setData(dynamicItems);
            listAdapter.notifyDataSetChanged();
            return;
        }
        loaderManager.destroyLoader(LOADER_RECOMMEND_LIST);
        recommendPage = null;
        loadDynamicPage(true);
    }

    /**
     * Search mode needs a keyword. The feed type is resolved and saved on every call, guests stop
     * there, and any pending list loader is replaced.
     */
    private void loadDynamicPage(boolean showLoading) {
        if (StringUtils2.isEmpty(friendGroupId) && shareCallback != null) {
            return;
        }
        resolveShareType();
        listAdapter.setDynamicType("" + dynamicType);
        if (LoginManager.getInstance(hostActivity).isGuest()) {
            return;
        }
        loaderManager.destroyLoader(LOADER_DYNAMIC_LIST);
        if (listAdapter.getCount() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
        }
        reloadView.setVisibility(View.GONE);
        String url = buildDynamicUrl(showLoading);
        Bundle args = new Bundle();
        args.putString("url", url);
        if (shareCallback == null) {
            // In the own feed, pages up to 25 are also read from the local cache, whose result may
            // arrive before the network one. Without a network connection the method stops after
            // that step.
            if (pageIndex <= 25) {
                args.putInt("type", dynamicType);
                args.putString("groupId", groupId);
                args.putString("puids", userPuid);
                args.putInt("page", pageIndex);
                loadNoteList(dynamicType, groupId);
            }
            if (!FileDownloader.isNetworkAvailable(hostActivity)) { // 网络不可用
                return;
            }
        }

        // Recommendations are requested only for the first page of the own feed, and only for
        // types 1 and 12.
        if (pageIndex == 1 && StringUtils2.isEmpty(friendGroupId) && shareCallback == null
                && (dynamicType == 1 || dynamicType == 12)) { // 第一页,拉取推荐内容
            loadRecommendPage();
        }
        // listLoaded stays false until the network page arrives, which holds back flushRecommend.
        listLoaded = false;
        loaderManager.initLoader(LOADER_DYNAMIC_LIST, args,
                new DynamicListLoaderCallback());
    }

    /**
     * Image width example: on a 1080 px screen at density 3, 90 dp is 270 px, giving (1080 - 270)
     * / 2 = 405 px. The request asks for 100 items of recommendTypeFilter at recommendPageIndex,
     * while the loader arguments carry the feed's pageIndex.
     */
    private void loadRecommendPage() {
        int imgWidth = (ScreenUtil.getScreenWidth(hostActivity) - ScreenUtil
                .dp2px(hostActivity, 90.0f)) / 2;
        loaderManager.destroyLoader(LOADER_RECOMMEND_LIST);
        String url = ApiUrls.getRecommendUrl(
                "", 100, recommendPageIndex,
                "", imgWidth, "" + recommendTypeFilter, "", "", "");
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putInt("type", DYNAMIC_LIST_TYPE);
        args.putString("groupId", RECOMMEND_GROUP_ID);
        args.putString("puids", userPuid);
        args.putInt("page", pageIndex);

        recommendLoaded = false;
        loaderManager.initLoader(LOADER_RECOMMEND_LIST, args,
                new RecommendLoaderCallback());

    }

    /**
     * In the own feed, the type and group come from the title bar's selection and are saved as
     * preferences. In search mode they come from the arguments, and a missing or -1 type falls
     * back to the saved preferences.
     */
    protected void resolveShareType() {
        int position = -1;
        if (shareCallback == null) {
            NoteGroup g = titleBar.getSelNoteGroup();
            position = g.getId();
            groupId = g.getGroupId();
            PrefsUtil.putInt(hostActivity, DYNAMIC_NOTE_CHECK_POS_KEY,
                    position);
            PrefsUtil.putString(hostActivity, FRIEND_GROUP_PREF_KEY, groupId);
            PrefsUtil.putString(hostActivity, FRIEND_GROUP_NAME_PREF_KEY,
                    g.getName());
        } else {
            Bundle args = getArguments();
            if (args != null) {
                position = args.getInt("shareDynamicType", -1);
                groupId = args.getString(shareGroupArgKey, null);
            }
            if (position == -1) {
                position = PrefsUtil.getInt(hostActivity, DYNAMIC_NOTE_CHECK_POS_KEY,
                        defaultType);
                groupId = PrefsUtil.getString(hostActivity,
                        FRIEND_GROUP_PREF_KEY, "");
            }
        }
        dynamicType = position;
    }

    /**
     * Types 21, 10, 1 and 13 use paged cursor URLs that carry friendGroupId. Type 12 uses the
     * newest endpoint in the own feed and the recommend endpoint in search mode, and every other
     * type uses the friend-group URL with groupId. Search mode, except for type 12, appends the
     * year.
     */
    protected String buildDynamicUrl(boolean showLoading) {
        int imgWidth = (ScreenUtil.getScreenWidth(hostActivity) - ScreenUtil
                .dp2px(hostActivity, 90.0f)) / 2;
        String url = null;
        if (dynamicType == 21) {
            url = ApiUrls.getMyNotesDynamicUrl(hostActivity, PAGE_SIZE,
                    friendGroupId, imgWidth, lastUpdateTime, lastIndexId);
        } else if (dynamicType == 10) {
            url = ApiUrls.getPickNotesDynamicUrl(hostActivity, PAGE_SIZE, friendGroupId, imgWidth, lastUpdateTime, lastIndexId);
        } else if (dynamicType == 1) {
            url = ApiUrls.getGroupsDynamicUrl(hostActivity,
                    PAGE_SIZE, friendGroupId, imgWidth, lastUpdateTime, lastIndexId);
        } else if (dynamicType == 13) {
            url = ApiUrls.getPickGroupsDynamicUrl(hostActivity,
                    PAGE_SIZE, friendGroupId, imgWidth, lastUpdateTime, lastIndexId);
        } else if (dynamicType == 12) {
            if (shareCallback == null) {
                url = ApiUrls.getNewestDynamicUrl(hostActivity,
                        "1,4,100000001,100000006", "0", "20", "", "1", 1, imgWidth);
            } else {
                url = ApiUrls.getRecommendUrl(friendGroupId,
                        PAGE_SIZE, pageIndex, "", imgWidth, "1,4,100000001,100000006", "", "", "");
            }

        } else {
            url = ApiUrls.getFriendGroupDynamicUrl(hostActivity, groupId,
                    PAGE_SIZE, friendGroupId, imgWidth, lastUpdateTime, lastIndexId);
        }
        if (shareCallback != null && dynamicType != 12) {
            StringBuffer sb = new StringBuffer(url);
            // An unset year is filled with the current calendar year before "&syear=" and the year
            // are appended.
            if (calendarYear == 0) {
                Calendar c = Calendar.getInstance();
                calendarYear = c.get(Calendar.YEAR);
            }
            url = sb.append("&syear=").append(calendarYear).toString();
        }
        return url;
    }

    /**
     * Reads a feed page from the local cache. It is skipped when a network page has already
     * arrived and the network is reachable, or beyond page 25. The callback checks the same
     * conditions again because they may have changed while reading.
     */
    private void loadNoteList(final int dynamicType, final String groupId) {
        if (endReached && FileDownloader.isNetworkAvailable(hostActivity) || pageIndex > 25) {
            return;
        }
        DynamicCacheManager manager = DynamicCacheManager
                .getInstance(hostActivity);
        manager.loadDynamics(dynamicType, groupId, userPuid, pageIndex, new TaskCallback() {

            @Override
            public void onPostExecute(Object result) {
                listView.onRefreshComplete(); // 结束下拉刷新
                if (ActivityUtils.isActivityFinished(hostActivity)) {
                    return;
                }
                if (endReached && FileDownloader.isNetworkAvailable(hostActivity) || pageIndex > 25) {
                    return;
                }
                // A successful cache page is deduplicated and appended, drafts are pinned, and a
                // recommendation embedded for type 1 page one is merged. The cursor and the page
                // number then advance as for a network page. A non-success result changes nothing;
                // only a null result takes the else branch below.
                if (result != null) {
                    TDataDynamicList<DynamicDataInfo> t = (TDataDynamicList<DynamicDataInfo>) result;
                    if (t.getResult() == 1) {
                        loadingView.setVisibility(View.GONE);
                        reloadView.setVisibility(View.GONE);
                        if (dynamicItems.isEmpty()) {
                            listAdapter.setData(dynamicItems);
                        }
                        List<DynamicDataInfo> list = t.getData().getList();
                        addDynamicList(list);
                        loadDraftNotes();
                        if (pageIndex == 3) {
                            // 向下滑动3页后允许回到顶部
                            scrollThreshold = dynamicItems.size();
                        }

                        TDynamicRecommendData<DynamicRecommend> recommendData = t
                                .gettDynamicRecommendData();
                        if (recommendData != null && dynamicType == 1 && pageIndex == 1
                                && recommendData.getData() != null) {
                            mergeRecommend(recommendData.getData());
                        }
                        listAdapter.notifyDataSetChanged();
                        lastUpdateTime = ""
                                + t.getData().getIndex_updateTime();
                        lastIndexId = "" + t.getData().getIndex_Id();

                        if (ShareGroupListFragment.this.dynamicType == 12) {
                            if (shareCallback == null) {
                                int allCount = t.getData().getAllCount();
                                if (dynamicItems.size() >= allCount) {
                                    listView.setHasMoreData(false);
                                } else {
                                    listView.setHasMoreData(true);
                                }
                            } else {
                                if (t.getData().getPage() >= t.getData().getPageCount()) {
                                    listView.setHasMoreData(false);
                                } else {
                                    listView.setHasMoreData(true);
                                }
                            }
                        } else if (lastUpdateTime.equals("-1")) {
                            listView.setHasMoreData(false);
                        } else {
                            listView.setHasMoreData(true);
                        }
                        if (dynamicItems.isEmpty() || !headerAdded) {
                            emptyContainer.setVisibility(View.GONE);
                        } else {
                            emptyContainer.setVisibility(View.VISIBLE);
                        }
                        // Advancing here is what lets handleDynamicListResult see pageIndex 2 and
                        // recognize a cached first page.
                        pageIndex++;
                        listView.showFooterResult(true, null);
                    }
                } else {
                    // With no cache result, an empty list disables paging and shows the reload
                    // view when offline. A non-empty list just finishes the footer.
                    if (!dynamicItems.isEmpty()) {
                        listView.showFooterResult(true, null);
                    } else {
                        listView.setHasMoreData(false);
                        emptyContainer.setVisibility(View.GONE);
                        if (!FileDownloader.isNetworkAvailable(hostActivity)) {
                            loadingView.setVisibility(View.GONE);
                            reloadView.setVisibility(View.VISIBLE);
                        }
                        listView.showFooterResult(true, null);
                    }

                }
            }
        });
    }

    // 追加新数据，跳过列表中已有的条目
    private void addDynamicList(List<DynamicDataInfo> list) {
        // Removes from the incoming page, in place, every item already listed: topics by id, notes
        // by cid, subjects (types 3 and 4) by resource URL. Example: incoming [n1, n2] with n1
        // already listed appends only n2.
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            DynamicDataInfo info = list.get(i);
            int type = info.getType();
            for (int j = 0; j < dynamicItems.size(); j++) {
                Parcelable p = dynamicItems.get(j);
                if (p instanceof DynamicDataInfo) {
                    DynamicDataInfo siteDdi = (DynamicDataInfo) p;
                    int siteType = siteDdi.getType();
                    if (type == siteType) {
                        if (siteType == 1) {
                            if (info.getTopic().getId() == siteDdi.getTopic()
                                    .getId()) {
                                list.remove(info);
                                i--;
                                break;
                            }
                        } else if (siteType == 2) {
                            if (StringUtils2.isEqual(info.getNote().getCid(),
                                    siteDdi.getNote().getCid())) {
                                list.remove(info);
                                i--;
                                break;
                            }
                        } else if ((siteType == 3 || siteType == 4)
                                && StringUtils2.isEqual(
                                info.getData().getResUrl(), siteDdi
                                        .getData().getResUrl())) {
                            list.remove(info);
                            i--;
                            break;
                        }
                    }
                }
            }
        }
        if (list != null && !list.isEmpty()) {
            dynamicItems.addAll(list);
        }
    }

    // 将本地新建但未同步的笔记插入列表顶部
    private void loadDraftNotes() {
        // Local notes are pinned only on page one of feed types 1, 21 and 10 in the own feed.
        if ((dynamicType == 1
                || dynamicType == 21
                || dynamicType == 10) && shareCallback == null && pageIndex == 1) {
            String lastestNoteCids = PrefsUtil.getString(hostActivity,
                    LATEST_INSERT_NOTE_PREF_KEY, "");
            StringBuilder sb = new StringBuilder();
            pendingNotes.clear();
            if (!StringUtils2.isEmpty(lastestNoteCids)) {
                String sps[] = lastestNoteCids.split(",");
                for (int i = 0; i < sps.length; i++) {
                    String cid = sps[i];
                    if (StringUtils2.isEmpty(cid)) {
                        continue;
                    }
                    // Each stored cid must still exist locally. Only notes with version 0 and an
                    // edit status other than 5 or 2 stay in the stored list, but every version-0
                    // note is shown. Example: stored "a,b,c," with b missing, c at version 3 and a
                    // at edit status 5 shows only a and leaves the list empty, which removes the
                    // key.
                    Note note = noteManager.getNote(cid);
                    if (note == null) {
                        continue;
                    }
                    if (note != null
                            && note.getVersion() == 0
                            && note.getEditStatus() != 5
                            && note.getEditStatus() != 2) {
                        sb.append(cid);
                        sb.append(",");
                    }
                    if (note == null || note.getVersion() == 0) {
                        // The synthetic row uses the current user as creator and takes the local
                        // notebook's name and opened state, or the root folder and 0 when the
                        // notebook is unknown. Its read count is 1.
                        NoteInfo info = NoteInfo.convertFromNote(note);
                        ContentItems contentItems = new ContentItems(hostActivity);
                        contentItems.setContentText(note.getContent());
                        info.setImgs(contentItems.getNoteImages());
                        info.setContent(contentItems.getTxtContentText());
                        info.setCreaterName(LoginManager.getInstance(hostActivity).getUserInfo().getRealName());
                        info.setCreaterId(LoginManager.getInstance(hostActivity).getUid());
                        info.setCreaterPuid(LoginManager.getInstance(hostActivity).getPuid());
                        NoteBook notebook = noteBookManager.getNoteBook(info.getNotebookCid());
                        if (notebook == null) {
                            info.setOpenedState(0);
                            info.setNotebookName(getString(R.string.comment_root_folder));
                        } else {
                            info.setOpenedState(notebook.getOpenedState());
                            info.setNotebookName(notebook.getName());
                        }
                        info.setSchoolname(LoginManager.getInstance(hostActivity).getCurrentUnit().getName());
                        info.setCreaterPic(LoginManager.getInstance(hostActivity).getUserInfo().getAvatarUrl());//创建者头像
                        // Fixed permissions for the synthetic row: operation delete is 0; reply
                        // add, delete and top set are allowed, and reply update is not.
                        UserAuth userAuth = new UserAuth();
                        OperationAuth operationAuth = new OperationAuth();
                        operationAuth.setDelete(0);
                        userAuth.setOperationAuth(operationAuth);
                        ReplyAuth replyAuth = new ReplyAuth();
                        replyAuth.setDelete(1);
                        replyAuth.setAdd(1);
                        replyAuth.setTopSet(1);
                        replyAuth.setUpdate(0);
                        userAuth.setReplyAuth(replyAuth);
                        info.setUserAuth(userAuth);
                        info.setReadPersonCount(1);
                        DynamicDataInfo ddi = new DynamicDataInfo();
                        ddi.setType(2);
                        ddi.setNote(info);
                        pendingNotes.add(ddi);
                    }
                }
            }
            String cids = sb.toString();
            if (StringUtils2.isEmpty(cids)) {
                PrefsUtil.remove(hostActivity, LATEST_INSERT_NOTE_PREF_KEY);
            } else {
                PrefsUtil.putString(hostActivity, LATEST_INSERT_NOTE_PREF_KEY, cids);
            }

            // Pinned rows go to the top and replace server rows for the same note.
            mergeDynamics(pendingNotes, true);
        }
    }

    /**
     * For topics and notes, a listed row with the same id or cid is removed so the incoming copy
     * wins. An incoming subject (type 3 or 4) that is already listed is dropped instead. The
     * remaining items are appended, or prepended when isLatest is true.
     */
    private void mergeDynamics(List<DynamicDataInfo> pending, boolean isLatest) {
        if (pending == null) {
            return;
        }
        for (int i = 0; i < pending.size(); i++) {
            DynamicDataInfo pendingDdi = pending.get(i);
            int pendingType = pendingDdi.getType();
            for (int j = 0; j < dynamicItems.size(); j++) {
                Parcelable p = dynamicItems.get(j);
                if (p instanceof DynamicDataInfo) {
                    DynamicDataInfo siteDdi = (DynamicDataInfo) p;
                    int siteType = siteDdi.getType();
                    if (pendingType == siteType) {
                        if (pendingType == 1) {
                            if (pendingDdi.getTopic().getId() == siteDdi
                                    .getTopic().getId()) {
                                dynamicItems.remove(siteDdi);
                                break;
                            }
                        } else if (pendingType == 2) {
                            if (StringUtils2.isEqual(pendingDdi.getNote()
                                    .getCid(), siteDdi.getNote().getCid())) {
                                dynamicItems.remove(siteDdi);
                                break;
                            }
                        } else if ((pendingType == 3 || pendingType == 4)
                                && StringUtils2.isEqual(
                                pendingDdi.getData().getResUrl(), siteDdi
                                        .getData().getResUrl())) {
                            pending.remove(pendingDdi);
                            i--;
                            break;
                        }
                    }
                }
            }
        }
        if (isLatest) {
            if (pending != null && !pending.isEmpty()) {
                dynamicItems.addAll(0, pending);
            }
        } else {
            if (pending != null && !pending.isEmpty()) {
                dynamicItems.addAll(pending);
            }
        }
    }

    /**
     * Ignored while a praise for this note is running. The URL is chosen from the current state
     * before the state flips. The flag and count change at once, so an unpraised note with 4
     * praises becomes praised with 5, and the request runs afterwards.
     */
    private void praiseNote(NoteInfo info) {
        if (info.isPraiseing()) {
            return;
        }

        String url = info.getIsPraise() == 0 ? ApiUrls.getPraiseNoteUrl(
                hostActivity, info.getCid()) : ApiUrls.getCancelPraiseNoteUrl(
                hostActivity, info.getCid());
        if (info.getIsPraise() == 0) {
            info.setIsPraise(1);
            info.setPraise_count(info.getPraise_count() + 1);
        } else {
            info.setIsPraise(0);
            info.setPraise_count(info.getPraise_count() - 1);
        }
        listAdapter.notifyDataSetChanged();

        PraiseTask task = new PraiseTask(hostActivity);
        task.setTaskListener(new NotePraiseCallback(info));
        task.runTask(new String[]{url});
    }

    private void praiseDynamic(DynamicDataInfo info) {
        int type = info.getType();
        if (type == 1) {
            praiseTopic(info.getTopic());
        } else if (type == 2) {
            praiseNote(info.getNote());
        }

    }

    /**
     * Applies the same immediate flip as praiseNote to a topic, with the praising state tracked in
     * topicPraising.
     */
    private void praiseTopic(Topic4Newest info) {
        String url = info.getIsPraise() == 0 ? ApiUrls.getPraiseTopicUrl(
                info.getId(), ApiUrls.getCurrentUid(hostActivity)) : ApiUrls
                .getCancelPraiseTopicUrl(info.getId(),
                        ApiUrls.getCurrentUid(hostActivity));
        if (info.getIsPraise() == 0) {
            info.setIsPraise(1);
            info.setPraise_count(info.getPraise_count() + 1);
        } else {
            info.setIsPraise(0);
            info.setPraise_count(info.getPraise_count() - 1);
        }
        listAdapter.notifyDataSetChanged();

        PraiseTask task = new PraiseTask(hostActivity);
        task.setTaskListener(new TopicPraiseCallback(info));
        task.runTask(new String[]{url});
    }

    /**
     * Opens a notebook's shared note list by cid and display name.
     */
    private void openShareNotes(String noteBookCid, String noteBookName) {
        Intent intent = new Intent(hostActivity, ShareNoteListActivity.class);
        intent.putExtra("noteBookCid", noteBookCid);
        intent.putExtra("noteBookName", noteBookName);
        startActivity(intent);
    }

    /**
     * Topics open their group when the circle id is positive. Notes open their notebook's shared
     * list, titled with the notebook name followed by the creator's name in parentheses.
     */
    private void openGroupOrNotebook(DynamicDataInfo info) {
        int type = info.getType();
        if (type == 1) {
            int id = info.getTopic().getCircleId();
            if (id <= 0) {
                return;
            }
            AppLauncher.openGroup(getActivity(), "" + id, null, info.getTopic().getCircleName());
        } else if (type == 2) {
            NoteInfo note = info.getNote();
            openShareNotes(note.getNotebookCid(), note.getNotebookName() + "(" + note.getCreaterName() + ")");
        }
    }
}

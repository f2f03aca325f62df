/*
 * Shows an organization or team contact list, with departments above persons, and works both as a
 * browser and as a picker. Arguments set mode, choiceMode and sourceType. loadMode then runs one
 * of four loaders chosen by currentMode: a contact sync with root departments, a department's
 * members, a custom group's sub-departments and members, or a keyword search that merges local and
 * paged server results. Background work reports back through the handler's message codes or
 * runOnUiThread, and results end in showPersons and showGroups, which feed the shared adapter.
 * selectedPersons and selectedDepts are shared with the adapter and returned to the caller as
 * result extras.
 */
package com.elnoren.mobile.contacts.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.util.DialogManager;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment3;
import com.elnoren.mobile.attention.AttentionFragment;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.mobile.chat.manager.ChatContactManager;
import com.elnoren.mobile.chat.manager.ChatGroupManager;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.CreateChatOrAddMemberActivity;
import com.elnoren.mobile.chat.util.ContactSelectionHolder;
import com.elnoren.mobile.common.ExecutorProvider;
import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.contacts.ConfirmButtonHost;
import com.elnoren.mobile.contacts.ContactCacheManager;
import com.elnoren.mobile.contacts.ContactGroupHelper;
import com.elnoren.mobile.contacts.ContactMenuItemIds;
import com.elnoren.mobile.contacts.ContactPersonGroup;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ContactsDepartmentInfo;
import com.elnoren.mobile.contacts.ContactsLoadTask;
import com.elnoren.mobile.contacts.ContactsPostTask;
import com.elnoren.mobile.contacts.ContactsRepository;
import com.elnoren.mobile.contacts.PersonListTask;
import com.elnoren.mobile.contacts.SelPersonInfo;
import com.elnoren.mobile.contacts.bean.CreateDeptData;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.dao.ContactsDepartmentStore;
import com.elnoren.mobile.contacts.loader.ContactInfoLoader;
import com.elnoren.mobile.contacts.widget.ContactsPersonList;
import com.elnoren.mobile.contacts.widget.DeptItemView;
import com.elnoren.mobile.contacts.widget.DeptMenuPopup;
import com.elnoren.mobile.contacts.widget.LetterBar;
import com.elnoren.mobile.contacts.widget.PersonItemView;
import com.elnoren.mobile.contacts.widget.SortMenuPopup;
import com.elnoren.mobile.contacts.widget.TeamMenuPopup;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.group.branch.AppLauncher;
import com.elnoren.mobile.group.ui.CreateNewGroupActivity;
import com.elnoren.mobile.helper.SearchTipHelper;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.login.ui.QrCodeDialog;
import com.elnoren.mobile.note.event.ContactOpenEvent;
import com.elnoren.mobile.resource.flower.FlowerManager;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.search.SearchCallback;
import com.elnoren.mobile.search.SearchFragment;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.widget.PictureSendDialog;
import com.gartetor.common.ImageItem;
import com.gartetor.loader.DataListLoader;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.task.HttpTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.to.TMsg;
import com.gartetor.to.TMsgList;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.ScreenUtil;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.RefreshMode;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人页面
 */
public class ContactsListFragment extends BaseFragment3 implements View.OnClickListener,
        ContactsExpandableAdapter.ContactActionListener, SearchFragment {

    /**
     * Loader id for the paged person search. startSearchLoader destroys and re-creates this loader
     * for every page, so each request gets fresh URL arguments instead of reusing the previous
     * loader's result.
     */
    private static final int LOADER_SEARCH_PERSONS = 69;
    /**
     * Server search page size. The next page number is loadedPersons.size() / PAGE_SIZE + 1, so
     * with 45 persons already loaded the next request asks for page 3.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Request codes passed to startActivityForResult. onActivityResult switches on them, and
     * REQUEST_DEPT and REQUEST_SEARCH share one branch.
     */
    public static final int REQUEST_SEARCH = 1;
    public static final int REQUEST_DEPT = 2;
    public static final int REQUEST_REFRESH = 3;
    public static final int REQUEST_SEND = 5;

    /**
     * Result code for leaving a child screen without confirming. onBackPressed sets it, and
     * onActivityResult responds by copying the child's selection back instead of finishing.
     */
    public static final int RESULT_BACK = 11;

    /**
     * Loader id for one-click group creation from a team department. It is destroyed before each
     * use so a finished earlier request is not delivered again.
     */
    private static final int LOADER_DEPT_GROUP = 21;
    /**
     * Loader id for fetching circle unread counts for the root departments listed in deptList.
     */
    private static final int LOADER_CIRCLE_UNREAD = 22;

    /**
     * Executor used by loadFlowers through executeOnExecutor, so attaching flower data runs on
     * this shared pool.
     */
    private static Executor sThreadExecutor = ExecutorProvider.getExecutor();

    // 聊天选择列表
    protected static ArrayList<ContactPersonInfo> sChoicePersons = new ArrayList<>();
    /**
     * Members of the last loaded custom group, including its creator. The field is static, so it
     * outlives this fragment and is overwritten by each group load. openMemberSelect hands it to
     * ContactSelectionHolder so the member picker knows who is already in the group.
     */
    protected static ArrayList<ContactPersonInfo> sDeptPersons = new ArrayList<>();

    /**
     * Source of contact sync. loadPersonsFromContacts calls syncContacts or refreshContacts on it,
     * depending on the static change flags and currentMode.
     */
    protected ContactsRepository personLoader;

    protected View arrowView;

    protected ContactsExpandableAdapter adapter;
    protected TextView tvNoDataTip;
    protected ViewGroup noListTip;
    protected View searchBar;

    /**
     * When true, taps toggle selection instead of navigating, and confirmButton returns the
     * selection. onViewCreated forces it on for the add-group-member flow and for the create-chat,
     * choose-person and choose-member modes.
     */
    protected boolean choiceMode;
    /**
     * Read from EXTRA_FROM3. It is compared with FROM_MY_TEAM throughout to switch menus, titles,
     * deletable flags and the scope of department searches between team and organization
     * behaviour.
     */
    protected int sourceType;
    protected ContactsDepartmentStore deptDb;
    protected ContactManager personDb;
    private ContactInfoLoader userDataLoader;
    /**
     * The load path last started by loadMode: 1 runs loadPersonsFromContacts, 2 loadDeptTree, 3
     * loadDeptsRemote and 4 searchLocal. Pull-to-refresh and the reload icon run it again.
     */
    protected int currentMode = 1;
    /**
     * Set when a search host embeds this fragment. When non-null, the top bar is hidden, no
     * search-bar header is added, and selection counts are reported to it instead of to the
     * confirm button.
     */
    protected SearchCallback searchHeader;
    protected FragmentActivity activity;
    /**
     * When true, the adapter locks department selection, and showSelectedCount leaves departments
     * out of the displayed count.
     */
    protected boolean onlyChoicePerson = false;
    /**
     * Read from EXTRA_FROM. It decides what tapping a person does (open chat, forward, pick, or
     * open profile) and whether the right-hand button is shown.
     */
    protected int mode;
    protected Button rightButton;
    protected Button confirmButton;
    protected TextView titleView;
    /**
     * The "refresh" argument. It sends the root load straight to a contact sync, hides the
     * no-department tip during that sync, and stops onResume from reloading.
     */
    protected boolean refreshArg=false;
    /**
     * Makes modes 2 and 3 fetch from the server instead of reading the local store first.
     * Pull-to-refresh and onResume set it, and a completed fetch clears it.
     */
    protected boolean needRefresh = false;
    /**
     * The "NEWJSP" argument. A value of 1 keeps the right-hand button visible even when loadAsync
     * finds an empty list.
     */
    protected int newJsp = 0;

    private ContactsDepartmentInfo dept;
    private String searchKeyword;
    /**
     * Whether department rows are loaded at all. When false, loadDeptTree and loadAsync leave
     * deptList as it was, which is null after loadRootDepts.
     */
    private boolean showDeptList = false;
    protected String topTitle = "";

    private View topBar;
    protected View progressBar;

    protected ContactsPersonList personList;
    private Button btnLeft;

    private ImageView loadIcon;
    private CheckBox cbSelectAll;
    /**
     * The adapter holds these same list objects after setSelectedPersons and
     * setSelectedDepartments, so onActivityResult clears and refills them in place rather than
     * reassigning them. onViewCreated may replace them with incoming arguments, but that happens
     * before the adapter receives them.
     */
    protected ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    protected ArrayList<ContactsDepartmentInfo> selectedDepts = new ArrayList<>();
    private LoaderManager loaderManager;
    /**
     * Parsed from ApiUrls.getUid. It is -1 when the uid is not numeric, so no department can match
     * it as creator, and quitDept then posts "-1".
     */
    private int currentUid;
    private QrCodeDialog qrDialog;

    /**
     * Scratch lists for the fromNote == 5 checks that look for departments without children, in
     * showGroups and in the department click handler.
     */
    private List<ContactsDepartmentInfo> childDepts;
    private List<ContactsDepartmentInfo> subDepts;
    /**
     * The departments shown above the persons. showGroups, the circle unread callback, setSortType
     * and the no-result checks read it, and several loaders replace it, some of them from
     * background threads.
     */
    private List<ContactsDepartmentInfo> deptList;
    private String addMemberFrom;
    /**
     * Set once a list has been shown. Later refreshes then skip the progress bar and error toasts.
     * It is reset whenever the data must be reloaded from scratch.
     */
    private boolean dataLoaded = false;
    private boolean showCreateHint = false;
    /**
     * Department members read from the local store by loadDeptTree's thread. Handler message 3
     * reads it afterwards on the main thread.
     */
    private List<ContactPersonInfo> personsFromServer = null;

    /**
     * Caches the host activity, logs the contacts-entry analytics event, and obtains
     * chatDataManager, which loadLocalChatPersons later needs to publish search results.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        MobclickAgent.onEvent(activity, "getIntoContacts");
        chatDataManager = ChatContactManager.getInstance(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated here but attached as a list header in setupTitle only when no searchHeader
        // exists. onClick recognises this view by identity, not by id.
        searchBar = inflater.inflate(R.layout.search_bar_normal, null);
        return inflater.inflate(R.layout.fragment_person, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        // Cleared so that a creator row from an earlier load is not re-inserted by showPersons
        // before the new data arrives.
        selfInfo = null;
        // Loader ids are registered on the activity's LoaderManager, so they share one namespace
        // with the activity. Every start destroys the previous loader with the same id first.
        loaderManager = activity.getSupportLoaderManager();
        personLoader = new ContactsRepository(activity);
        userDataLoader = new ContactInfoLoader(activity);
        adapter = new ContactsExpandableAdapter(activity);
        adapter.setRoleResolver(userDataLoader);
        // In choice mode the confirm button comes from the host activity when it implements
        // ConfirmButtonHost. Otherwise the fragment's own right-hand button is reused. Either way
        // it later receives confirmSelection as its click handler.
        if (choiceMode) {
            if (activity instanceof ConfirmButtonHost) {
                confirmButton = ((ConfirmButtonHost) activity).getConfirmButton();
                confirmButton.setBackgroundColor(Color.TRANSPARENT);
                confirmButton.setVisibility(View.VISIBLE);
            } else {
                confirmButton = rightButton;
            }
            rightButton.setVisibility(View.VISIBLE);
        }
        // Chat, pick-person and forward modes act on a single tap, so the right-hand menu button
        // is hidden.
        if (mode == ExtraConstants.MODE_CHAT || mode == ExtraConstants.MODE_PICK_PERSON
                || mode == ExtraConstants.MODE_FORWARD) {
            rightButton.setVisibility(View.GONE);
        }
        deptDb = ContactsDepartmentStore.getInstance(activity);
        personDb = ContactManager.getInstance(activity);
        Bundle arguments = getArguments();
        // The arguments bundle is dereferenced without a null check, so this fragment must always
        // be created with arguments.
        dept = (ContactsDepartmentInfo) arguments.getParcelable("dept");
        searchKeyword = arguments.getString("kw");
        showDeptList = arguments.getBoolean("showDeptList", false);
        refreshArg = arguments.getBoolean("refresh", false);
        topTitle = arguments.getString("topTitle", "");
        fidMu = arguments.getString("fid_mu", "");
        fromNote = arguments.getInt("fromNote", 0);
        fromNotice = arguments.getInt("fromNotice", 0);
        fromType = arguments.getInt("fromType", 0);
        newJsp = arguments.getInt("NEWJSP", 0);

        setupListeners();
        adapter.setSelectMode(choiceMode);
        adapter.setSelectLocked(onlyChoicePerson);
        adapter.setDisplayMode(mode);
        adapter.setScene(fromNote);
        adapter.setListType(sourceType);
        adapter.setSelectedPersons(selectedPersons);
        adapter.setSelectedDepartments(selectedDepts);
        adapter.setSourceType(newTeamDept);
        // Persons chosen on an earlier screen, taken from ContactSelectionHolder, replace the
        // static sChoicePersons and are shown as checked. The child-click handler refuses to
        // toggle anyone whose puid appears in that list.
        if (choiceMode) {
            ArrayList<ContactPersonInfo> persons = ContactSelectionHolder.getPersons(true);
            if (persons != null) {
                sChoicePersons = persons;
            }
            adapter.setCheckedPersons(sChoicePersons);
        }
        personList.setOnSelectedItemUpdateListener(new ContactsPersonList.OnSelectedItemUpdateListener() {
            @Override
            public void onSelectedItemUpdate(List<ContactPersonInfo> selectedItems) {
                updateSelectedCount();
            }
        });

        // Choice and forward modes use the SELECT refresh style; every other mode uses NORMAL.
        personList.setRefreshMode(choiceMode || mode == ExtraConstants.MODE_FORWARD ? RefreshMode.SELECT :
                RefreshMode.NORMAL);
        // Starts only the refresh indicator. The real load begins in loadInitialData, and each
        // loader ends the indicator with onRefreshComplete.
        refreshList();

        personList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh in modes 2 and 3 sets needRefresh so the reload bypasses the
                // local store. Modes 1 and 4 go to the server on every run anyway.
                if (currentMode == 2 || currentMode == 3) {
                    needRefresh = true;
                }
                loadMode(currentMode);
            }
        });
        personList.setOpenLongClickMod(true);
        // A non-numeric uid leaves currentUid at -1 instead of crashing the screen.
        try {
            currentUid = Integer.parseInt(ApiUrls.getUid(activity));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            currentUid = -1;
        }

        // The user owns only a custom department (getCustom() == 1) that they created. Ownership
        // makes members deletable, changes the team menu and shows the empty-state arrow.
        if (dept != null && dept.getCustom() == 1 && dept.getCreatorid() == currentUid) {
            isOwner = true;
        } else {
            isOwner = false;
        }

        setupTitle();

        personList.setAdapter(adapter);
        adapter.setActionListener(this);

        // Chooses the first load path from dept, searchHeader and refreshArg. See loadInitialData.
        loadInitialData();
        registerFlowerListener();
        if (choiceMode) {
            confirmButton.setBackgroundColor(Color.TRANSPARENT);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmSelection();
                }
            });
        }
        // Paging applies only to server search. It stays off until onPersonsLoaded reports that
        // more results exist.
        personList.setHasMoreData(false);
        personList.onLoadMoreComplete();
    }

    /**
     * Returns the selection to the caller. Create-chat mode returns even an empty selection. Other
     * modes return as soon as anything is selected. With nothing selected, only the
     * add-group-member flow continues, accepting the typed keyword when it looks like a phone
     * number or email. Persons travel through ContactSelectionHolder, and departments travel as
     * the selectedDeptItems extra.
     */
    private void confirmSelection() {
        // A second tap within 500 ms is ignored, so the activity is not given a result and
        // finished twice.
        if (CommonUtils.isFastClick(500)) return;
        if (mode == ExtraConstants.MODE_CREATE_CHAT) {
            Intent data = new Intent();
            ContactSelectionHolder.setPersons(selectedPersons);
            data.putParcelableArrayListExtra("selectedDeptItems", selectedDepts);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
            return;
        }
        if (!(selectedDepts.isEmpty() && selectedPersons.isEmpty())) {
            Intent data = new Intent();
            ContactSelectionHolder.setPersons(selectedPersons);
            data.putParcelableArrayListExtra("selectedDeptItems", selectedDepts);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
            return;
        }
        if (!"addGroupMember".equals(addMemberFrom)) return;
        // A null searchKeyword is rejected first, because Pattern.matches does not accept null input.
        if (searchKeyword != null && (Pattern.matches("^(1[3|4|5|7|8])[\\d]{9}$", searchKeyword) || Pattern.matches("^[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$", searchKeyword))) {
            // Returns empty person and department lists plus the raw keyword under "kw", so the
            // caller can add the member by phone or email.
            Intent data = new Intent();
            ArrayList<ContactPersonInfo> persons = new ArrayList<>();
            data.putParcelableArrayListExtra("selectedItems", persons);
            data.putParcelableArrayListExtra("selectedDeptItems", new ArrayList<ContactsDepartmentInfo>());
            data.putExtra("kw", searchKeyword);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } else {
            ToastUtils2.showToast(activity, "请输入正确的邮箱或者手机号!");
        }
    }

    /**
     * Chooses a toast for bad invite input. An empty string gets the group-name-empty message. All
     * digits gets a length-based message: "12345" uses the too-short format with 5, twelve digits
     * use the too-long format, and exactly 11 digits gets a fixed message. Any other input gets
     * the email-format error.
     */
    private void showInvalidInput(String search_Input_Error) {
        if (search_Input_Error.length() == 0) {
            ToastUtils2.showToast(activity, R.string.message_create_group_name_null);
            return;
        }
        String reg = "^[0-9]+$";
        if (Pattern.matches(reg, search_Input_Error)) {
            int length = search_Input_Error.length();
            String message = "";
            if (length < 11) {
                message = String.format(activity.getResources().getString(R.string.message_create_group_phone_less), length);
            } else if (length > 11) {
                message = String.format(activity.getResources().getString(R.string.message_create_group_phone_more), length);
            } else if (length == 11) {
                message = "亲，这个手机号不存在哦╯︹╰";
            }
            ToastUtils2.showToast(activity, message);
        } else {
            ToastUtils2.showToast(activity, R.string.message_create_group_email_error);
        }
    }

    /**
     * Only starts the refresh animation. Callers must start a load separately.
     */
    protected void refreshList() {
        personList.startRefresh();
    }

    /**
     * 通知列表更新数据
     */
    @Override
    public void refreshAdapter(boolean isAddMemberFrag) {
        // The isAddMemberFrag flag is not read. The null checks cover calls made before bindViews
        // or onActivityCreated have run.
        if (personList != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the header. A search-bar row is added when there is no searchHeader, and under a
     * search host the top bar is hidden. Otherwise the title text and right-button icon are chosen
     * from dept, choiceMode and sourceType. Inside a department in choice mode, the select-all box
     * is hidden but reset to its checked "select all" state.
     */
    protected void setupTitle() {
        Fragment fragment = getParentFragment();
        if (searchHeader == null) {
            personList.addHeaderView(searchBar);
            searchBar.setOnClickListener(this);
        }
        btnLeft.setVisibility(View.VISIBLE);
        if (searchHeader != null) {
            topBar.setVisibility(View.GONE);
        } else {
            if (dept != null) {
                titleView.setText(dept.getName());
                rightButton.setVisibility(View.VISIBLE);
                if (isOwner) {
                    if (!choiceMode) {
                        rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_menu_left, 0);
                    }
                } else {
                    if (!choiceMode) {
                        rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_menu_left, 0);
                    }
                }
                if (choiceMode) {
                    cbSelectAll.setVisibility(View.GONE);
                    setSelectAllState(true);
                } else if (sourceType != ExtraConstants.FROM_MY_TEAM) {
                    rightButton.setVisibility(View.GONE);
                    rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_menu_left, 0);
                }
            } else {
                // Inside AttentionFragment the right-hand button belongs to the parent (see
                // bindViews), so its visibility is left alone here.
                if (fragment == null || !(fragment instanceof AttentionFragment)) {
                    rightButton.setVisibility(View.VISIBLE);
                }
                if (choiceMode) {
                    titleView.setText(getString(R.string.pcenter_contents_selectcontants));

                } else if (sourceType == ExtraConstants.FROM_MY_TEAM) {
                    titleView.setText(activity.getString(R.string.pcenter_message_SendWeChat_MyContacts));
                    rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_menu_left, 0);
                } else {
                    if (!TextUtils.isEmpty(topTitle)) {
                        titleView.setText(topTitle + "");
                    } else {
                        titleView.setText(activity.getString(R.string.pcenter_message_SendWeChat_OrganizationContacts));
                    }
                    rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_menu_left, 0);
                }
            }
        }
        btnLeft.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    /**
     * Clears flowerData and asks ContactCacheManager for flower data for these persons. On success
     * it fills flowerData and calls loadFlowers to attach the data to the shown list. Separately,
     * userDataLoader fetches user info and the adapter is redrawn when it returns. Because
     * flowerData is cleared first, showGroups in a sorted mode keeps the progress bar up until the
     * new data arrives.
     */
    private void loadFlowerData(List<ContactPersonInfo> persons) {

        flowerData.clear();
        ContactCacheManager dataManager = new ContactCacheManager(activity);
        dataManager.setPersons(persons);
        dataManager.load(new TaskCallback() {

            @Override
            public void onUpdateProgress(Object obj) {

            }

            @Override
            public void onPostExecute(Object result) {
                // The callback can arrive after the host activity has been destroyed. Touching
                // views then would fail, so it returns early.
                if (ActivityUtils.isDestroyed(getActivity())) {
                    return;
                }
                if (result != null) {
                    TDataList<FriendFlowerData> flowers = (TDataList<FriendFlowerData>) result;
                    if (flowers.getData() != null) {
                        TList<FriendFlowerData> list = flowers.getData();
                        if (list.getList() != null) {
                            flowerData.addAll(list.getList());
                            loadFlowers();
                        }
                    }
                }
            }

            @Override
            public void onPreExecute() {

            }
        });
        userDataLoader.loadUserInfo(persons, new TaskCallback() {

            @Override
            public void onPostExecute(Object result) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 单独搜索列表
     *
     * @param searchKeyword
     */
    @Override
    public void onSearchKeywordChanged(String searchKeyword) {
        // Switches to search mode 4. A new keyword clears loadedPersons so paging restarts at page
        // 1. The same keyword keeps them, so the next request continues: with 20 loaded, page 2 is
        // requested. An empty keyword is ignored.
        if (!TextUtils.isEmpty(searchKeyword)) {
            if (!searchKeyword.equals(this.searchKeyword)) {
                loadedPersons.clear();
            }
            this.searchKeyword = searchKeyword;
            currentMode = 4;
            loadMode(currentMode);
        }
    }

    @Override
    public void setSearchCallback(SearchCallback callback) {
        // Stores the search host. Later checks in setupTitle, loadInitialData and
        // showSelectedCount decide layout and where counts go based on it.
        searchHeader = callback;
    }

    @Override
    public void onSearchClick() {
        // A search host's search action is treated like pressing confirm.
        confirmSelection();
    }

    @Override
    public boolean onBackPressed() {
        // Always finishes with RESULT_BACK and an empty intent. A parent ContactsListFragment
        // receiving it finds no selection extras, so it keeps its own selection and only recounts.
        Intent intent = new Intent();
        activity.setResult(RESULT_BACK, intent);
        activity.finish();
        return true;
    }

    /**
     * Wires child clicks, select-all, the title sort menu and long presses. The handlers read
     * adapter, mode and the selection lists only when an event fires.
     */
    private void setupListeners() {
        personList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                // Department rows open ContactsPersonActivity with this fragment's arguments plus
                // the tapped dept. In choice mode, a department that is already checked is
                // unchecked in place instead.
                Object object = adapter.getChild(i, i1);
                if (object instanceof ContactsDepartmentInfo) {
                    ContactsDepartmentInfo dept = (ContactsDepartmentInfo) object;
                    Intent intent = new Intent(activity, ContactsPersonActivity.class);
                    if ((choiceMode)) {
                        DeptItemView itemView = (DeptItemView) view;
                        if (itemView.isChecked()) {
                            toggleDeptSelection(itemView);
                        } else {
                            // The fragment's own arguments bundle is changed in place: the keyword
                            // is removed and the current selection is stored. These changes stay
                            // visible to this fragment afterwards.
                            Bundle extras = getArguments();
                            extras.remove("kw");
                            extras.putParcelableArrayList("selectedItems", selectedPersons);
                            extras.putParcelable("dept", dept);
                            intent.putExtras(extras);
                            int noSubDept = 0;
                            // With fromNote == 5, every department in deptList is checked. If any
                            // of them has an empty child list, the tap selects the tapped
                            // department instead of opening it. For example, with three
                            // departments where only the second has no children, tapping the first
                            // still toggles it.
                            if (fromNote == 5) {
                                if (deptList != null && deptList.size() > 0) {
                                    for (int n = 0; n < deptList.size(); n++) {
                                        subDepts = deptDb.getChildren(deptList.get(n).getId());
                                        if (subDepts != null && subDepts.size() == 0) {
                                            noSubDept = 1;
                                        }
                                    }
                                }
                                if (noSubDept == 0) {
                                    activity.startActivityForResult(intent, REQUEST_DEPT);
                                } else {
                                    toggleDeptSelection(itemView);
                                }
                            } else {
                                activity.startActivityForResult(intent, REQUEST_DEPT);
                            }
                        }
                    } else {
                        Bundle extras = getArguments();
                        extras.putParcelable("dept", dept);
                        intent.putExtras(extras);
                        activity.startActivityForResult(intent, REQUEST_DEPT);
                    }
                } else {
                    if (view instanceof PersonItemView) {
                        PersonItemView itemView = (PersonItemView) view;
                        ContactPersonInfo person = itemView.getPersonInfo();
                        if (choiceMode) {
                            boolean hasChecked = false;
                            // Locked persons, matched by puid against sChoicePersons, cannot be
                            // toggled, and the click returns false.
                            if (sChoicePersons != null && sChoicePersons.size() > 0) {
                                for (int n = 0; n < sChoicePersons.size(); n++) {
                                    if (person.getPuid().equals(sChoicePersons.get(n).getPuid())) {
                                        hasChecked = true;
                                        break;
                                    }
                                }
                            }
                            if (hasChecked) {
                                return false;
                            }
                            itemView.toggleSelect();
                        } else if (mode == ExtraConstants.MODE_CHAT) {
                            // Chat mode opens a conversation with the person, then finishes this
                            // screen with RESULT_OK and an empty intent.
                            Intent intent = new Intent(activity, ChattingActivity.class);
                            Bundle extras = getArguments();
                            if (extras == null) {
                                extras = new Bundle();
                            }
                            extras.putParcelable("personInfo", person);
                            intent.putExtras(extras);
                            startActivity(intent);
                            activity.setResult(Activity.RESULT_OK, new Intent());
                            activity.finish();
                        } else if (mode == ExtraConstants.MODE_FORWARD) {
                            forwardToPerson(person);
                        } else if (mode == ExtraConstants.MODE_PICK_PERSON) {
                            // Pick mode returns exactly one person, replacing any earlier
                            // selection.
                            selectedPersons.clear();
                            selectedPersons.add(person);
                            Intent data = new Intent();
                            data.putParcelableArrayListExtra("selectedItems", selectedPersons);
                            activity.setResult(Activity.RESULT_OK, data);
                            activity.finish();
                        } else {
                            // Browse mode posts ContactOpenEvent on the default EventBus, then
                            // opens the person's profile by uid.
                            EventBus.getDefault().post(new ContactOpenEvent(getContext()));
                            Intent intent = new Intent(activity, LoginInfoActivity.class);
                            intent.putExtra("uid", person.getUid());
                            startActivity(intent);
                        }
                    }
                }
                return true;
            }
        });

        cbSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box's checked state means its label reads "select all". A click has already
                // flipped the state, so an unchecked box here means the user pressed "select all".
                if (!cbSelectAll.isChecked()) {
                    adapter.selectAll();
                    setSelectAllState(false);
                } else {
                    adapter.deselectAll();
                    setSelectAllState(true);
                }
                updateSelectedCount();
            }
        });

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title opens the sort menu only while a flower sort is active. In letter mode
                // the title is plain text.
                if (sortType == 0) {
                    return;
                }
                showFilterWindow(v);
                updateTitleArrow(true);
            }
        });

        personList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition resolves the flat position of the expandable list. Only
                // persons with status 2 and a non-empty phone get the invite prompt.
                Object object = parent.getItemAtPosition(position);
                if (object instanceof ContactPersonInfo) {
                    final ContactPersonInfo person = (ContactPersonInfo) object;
                    int status = person.getStatus();
                    if (status == 2 && !TextUtils.isEmpty(person.getPhone())) {
                        onInviteClick(person);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Confirms forwarding to one person in one of three forms. Pictures from "pictureList" go in a
     * picture dialog, with the first attachment if there is one. A single attachment goes in the
     * same dialog. Anything else gets a plain confirm, including two or more attachments without
     * pictures. Every confirm makes person the only selection and then sends through
     * sendWithAttachments.
     */
    private void forwardToPerson(final ContactPersonInfo person) {
        Bundle extras = getArguments();
        if (extras == null) {
            return;
        }
        List<Attachment> attachments = extras.getParcelableArrayList("attachmentList");
        final String personName = person.getName();
        // Stored in a field because sendWithAttachments appends these pictures' local paths again
        // when building the forwarded messages.
        pictureList = extras.getParcelableArrayList("pictureList");
        if (pictureList != null && pictureList.size() > 0) {
            attachmentDialog = new PictureSendDialog(activity);
            attachmentDialog.setTitle(getString(R.string.comment_send_to) + personName);
            if (attachments != null && attachments.size() > 0) {
                attachmentDialog.addAttachment(attachments.get(0), false);
            }
            attachmentDialog.setForwardPictures(pictureList);
            attachmentDialog.setCancelButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    attachmentDialog.dismiss();
                }
            });
            attachmentDialog.setOkButton(getString(R.string.comment_sure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    attachmentDialog.dismiss();
                    String inputtext = attachmentDialog.getInputText();
                    selectedPersons.clear();
                    selectedPersons.add(person);
                    sendWithAttachments(inputtext, attachmentDialog.getSelectedImages());
                }
            });
            attachmentDialog.show();
        } else if (attachments != null && !attachments.isEmpty() && attachments.size() <= 1) {
            attachmentDialog = new PictureSendDialog(activity);
            attachmentDialog.setTitle(getString(R.string.comment_send_to) + personName);
            attachmentDialog.addAttachment(attachments.get(0), false);
            attachmentDialog.setCancelButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    attachmentDialog.dismiss();
                }
            });
            attachmentDialog.setOkButton(getString(R.string.comment_sure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    attachmentDialog.dismiss();
                    String inputtext = attachmentDialog.getInputText();
                    selectedPersons.clear();
                    selectedPersons.add(person);
                    sendWithAttachments(inputtext, attachmentDialog.getSelectedImages());
                }
            });
            attachmentDialog.show();
        } else {
            final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
            confirmDialog.setMessage("确定转发给：\n\n" + personName);
            confirmDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    confirmDialog.dismiss();
                    selectedPersons.clear();
                    selectedPersons.add(person);
                    sendSelected();
                }
            });
            confirmDialog.show();
        }
    }

    /**
     * true shows a checked box labelled "select all". false shows an unchecked box labelled
     * "cancel select all".
     */
    private void setSelectAllState(boolean selAll) {
        if (selAll) {
            cbSelectAll.setChecked(true);
            cbSelectAll.setText(getString(R.string.public_select_all));
        } else {
            cbSelectAll.setChecked(false);
            cbSelectAll.setText(getString(R.string.public_cancel_select_all));
        }
    }

    /**
     * Flips the row's check state and mirrors it in selectedDepts. Unchecking removes the first
     * entry with the same id. Checking inserts at index 0, so the newest department comes first.
     * Insertion does not look for an existing entry.
     */
    private void toggleDeptSelection(DeptItemView view) {
        ContactsDepartmentInfo dept = view.getDepartmentInfo();
        view.setChecked(!view.isChecked());
        boolean isChecked = view.isChecked();
        if (!isChecked) {
            int n = 0, size = selectedDepts.size();
            String id;
            while (n < size) {
                id = selectedDepts.get(n).getId();
                if (dept.getId().equals(id)) {
                    selectedDepts.remove(n);
                    break;
                }
                n++;
            }
        } else {
            selectedDepts.add(0, dept);
        }
        updateSelectedCount();
    }

    /**
     * Shows the invite prompt for a person not yet using the client. "Send" calls sendInvite;
     * "cancel" only dismisses.
     */
    @Override
    public void onInviteClick(final ContactPersonInfo person) {
        new ConfirmDialog(activity).setMessage(person.getShowName() + "还没有使用示例客户端\n快邀请你的小伙伴吧")
                .setNegativeButton("取消", null).setPositiveButton("发送", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendInvite(person);
            }
        }).show();
    }

    /**
     * Runs before onActivityCreated, so mode, sourceType, choiceMode and the selection lists are
     * ready when the adapter is configured there. Incoming selectedItems and selectedDeptItems
     * replace the lists outright.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle extras = getArguments();
        if (extras != null) {
            mode = extras.getInt(ExtraConstants.EXTRA_FROM);
            sourceType = getArguments().getInt(ExtraConstants.EXTRA_FROM3);
            newTeamDept = extras.getInt("newTeamDept", 0);
            addMemberFrom = extras.getString("addMemberFrom");
            fromAddChatSearch = extras.getBoolean("fromAddChatPersonSearch", false);
            ArrayList<ContactPersonInfo> nextSelections = extras.getParcelableArrayList("selectedItems");
            ArrayList<ContactsDepartmentInfo> nextSelectedDepts = extras.getParcelableArrayList("selectedDeptItems");
            if (nextSelections != null) {
                selectedPersons = nextSelections;
            }
            if (nextSelectedDepts != null) {
                selectedDepts = nextSelectedDepts;
            }
            choiceMode = extras.getBoolean("choiceModel");
            if ("addGroupMember".equals(extras.getString("from"))
                    || mode == ExtraConstants.MODE_CREATE_CHAT
                    || mode == ExtraConstants.MODE_CHOOSE_PERSON
                    || mode == ExtraConstants.MODE_CHOOSE_MEMBER) {
                choiceMode = true;
                // The forced choice mode is written back to the arguments, so child screens
                // launched with this bundle open in choice mode too.
                extras.putBoolean("choiceModel", choiceMode);
            }
            if (mode == ExtraConstants.MODE_CREATE_CHAT || mode == ExtraConstants.MODE_CHAT) {
                // Both chat modes need up-to-date chat groups before a person is chosen.
                ChatGroupManager.getInstance(activity.getApplicationContext()).refreshGroups();
            }
            onlyChoicePerson = extras.getBoolean("onlyChoicePerson", false);
            chatSign = extras.getInt("chatSign", 0);
        }

        bindViews(view);
    }

    /**
     * Other screens set static flags after creating a department or adding a person. Modes 1 and 3
     * then reload from the server unless refreshArg is set. loadMode runs before the flags are
     * cleared because loadPersonsFromContacts reads them to choose refreshContacts.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateSelectedCount();
        if ((BuildDeptActivity.deptChanged || BuildPersonActivity.personAdded)
                && (currentMode == 1 || currentMode == 3) && !refreshArg) {
            dataLoaded = false;
            needRefresh = true;
            loadMode(currentMode);
            BuildDeptActivity.deptChanged = false;
            BuildPersonActivity.personAdded = false;
        }
        refreshAdapter(true);
    }

    /**
     * Looks up the views. Inside AttentionFragment, the parent's right-hand button replaces this
     * layout's own, and the local top bar is hidden.
     */
    private void bindViews(View view) {
        noListTip = (ViewGroup) view.findViewById(R.id.vg_no_list_tip);
        arrowView = view.findViewById(R.id.view_arrow);
        tvNoDataTip = (TextView) view.findViewById(R.id.tv_no_data_tip);
        tvNoDataTip.setVisibility(View.GONE);
        cbSelectAll = (CheckBox) view.findViewById(R.id.btnAllSel);
        personList = (ContactsPersonList) view.findViewById(R.id.listView);
        // A cache colour hint of 0 makes the list draw transparently while scrolling.
        personList.setCacheColorHint(0);
        progressBar = view.findViewById(R.id.pbWait);
        loadIcon = (ImageView) view.findViewById(R.id.ivLoad);
        LetterBar bar = (LetterBar) view.findViewById(R.id.vg_letter_bar);
        personList.setLetterBar(bar);
        loadIcon.setOnClickListener(this);
        progressBar.setVisibility(View.GONE);
        loadIcon.setVisibility(View.GONE);
        btnLeft = (Button) view.findViewById(R.id.btnLeft);
        rightButton = (Button) view.findViewById(R.id.btnRight);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        topBar = view.findViewById(R.id.top);
        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof AttentionFragment) {
            AttentionFragment f = (AttentionFragment) fragment;
            rightButton = f.getRightButton();
            topBar.setVisibility(View.GONE);
        }
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Left goes back, right opens the menu popup, and the reload icon reruns the current mode. The
     * search bar opens ContactPersonSearchActivity with a copy of the arguments minus "dept". In
     * choice mode the current selection and its size are added, for example 3 persons and 1
     * department give selCount 4.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnLeft) {
            activity.onBackPressed();
        } else if (id == R.id.btnRight) {
            showPopup(v);
        } else if (id == R.id.ivLoad) {
            loadMode(currentMode);
        } else if (v == searchBar) {
            Intent intent = new Intent(activity, ContactPersonSearchActivity.class);
            Bundle extras = getArguments();
            Bundle bundle = new Bundle();
            if (extras != null) {
                bundle.putAll(extras);
            }
            bundle.remove("dept");
            if (choiceMode) {
                bundle.putParcelableArrayList("selectedItems", selectedPersons);
                bundle.putParcelableArrayList("selectedDeptItems", selectedDepts);
                int selCount = selectedPersons.size() + selectedDepts.size();
                bundle.putInt("selCount", selCount);
                intent.putExtras(bundle);
                this.getActivity().startActivityForResult(intent, REQUEST_SEARCH);
            } else {
                intent.putExtras(bundle);
                this.getActivity().startActivityForResult(intent, REQUEST_SEARCH);
            }
        }
    }

    /**
     * At the root with no search host, users whose type is not 1 get showCreateHint. A "refresh"
     * argument then goes straight to a contact sync, and otherwise root departments are read from
     * the store. Any department or search host goes through loadByDeptType.
     */
    private void loadInitialData() {
        if (dept == null && searchHeader == null) {
            if (LoginManager.getInstance(activity).getCurrentUser().getType() != 1) {
                showCreateHint = true;
            }
            if (refreshArg) {
                tvNoDataTip.setVisibility(View.GONE);
                loadMode(1);
            } else {
                loadRootDepts();
            }
        } else {
            loadByDeptType();
        }
    }

    /**
     * A search host without a department searches (mode 4). A custom department loads as a group
     * (mode 3), and any other department as a department tree (mode 2). The caller guarantees dept
     * is non-null when searchHeader is null.
     */
    private void loadByDeptType() {
        if (dept == null && searchHeader != null) {
            loadMode(4);
        } else {
            if (dept.getCustom() == 1) {
                loadMode(3);
            } else {
                loadMode(2);
            }
        }
    }

    /**
     * currentMode is stored first because callbacks compare against it. A sync that finishes after
     * the user switched to search reruns the search instead. Mode 1 sets deptChanged so
     * loadPersonsFromContacts uses refreshContacts.
     */
    protected void loadMode(int mode) {
        currentMode = mode;
        if (currentMode == 1) {
            BuildDeptActivity.deptChanged = true;
            loadPersonsFromContacts();
        } else if (currentMode == 2) {
            loadDeptTree();
        } else if (currentMode == 3) {
            loadDeptsRemote();
        } else if (currentMode == 4) {
            searchLocal();
        }
    }

    /**
     * Child departments come from the store synchronously. Members are read on a new thread and
     * delivered through handler message 3. When needRefresh is set, members are fetched from the
     * server instead.
     */
    private void loadDeptTree() {
        if (showDeptList) {
            deptList = deptDb.getChildren(dept.getId());
            adapter.setDepartments(deptList);
        }
        if (needRefresh) {
            loadPersonsRemote();
        } else {
            new Thread(() -> {
                if (dept != null) {
                    // Category "16" is the key loadPersonsRemote saves department members under,
                    // so this read returns what the last fetch stored for this dept.
                    personsFromServer = personDb.getPersons("16", dept.getId());
                }
                handler.sendEmptyMessage(3);
            }).start();
        }
    }

    /**
     * Fetches one department's members. onUpdateProgress tags each member with category 16 and the
     * dept id and saves them. An empty list sends message 0, which hides select-all. onPostExecute
     * shows the members, reveals the right-hand button, starts flower loading, or toasts when
     * neither persons nor departments exist.
     */
    private void loadPersonsRemote() {
        PersonListTask<ContactPersonInfo> loader = new PersonListTask<>(activity);
        loader.setCallback(new TaskCallback() {
            @Override
            public void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
                loadIcon.setVisibility(View.GONE);
            }

            @Override
            public void onUpdateProgress(Object result) {
                super.onUpdateProgress(result);
                if (null != result) {
                    TMsgList<ContactPersonInfo> persons = (TMsgList<ContactPersonInfo>) result;
                    if (persons.getResult() == 1) {
                        List<ContactPersonInfo> personList = persons.getMsg();
                        if (personList != null && !personList.isEmpty()) {
                            for (ContactPersonInfo person : personList) {
                                person.setCata(16);
                                if (dept != null) {
                                    person.setDeptID(dept.getId());
                                }
                            }
                            String deptid = "";
                            if (dept != null) {
                                deptid = dept.getId();
                            }
                            personDb.savePersons(personList, "16", deptid);
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    }
                    // Cleared on any non-null progress result, including a failed one, so the next
                    // pull-to-refresh sets it again.
                    needRefresh = false;
                }
            }

            @Override
            public void onPostExecute(Object result) {
                ContactsListFragment.this.personList.onRefreshComplete();
                progressBar.setVisibility(View.GONE);
                if (null != result) {
                    TMsgList<ContactPersonInfo> persons = (TMsgList<ContactPersonInfo>) result;
                    if (persons.getResult() == 1) {
                        List<ContactPersonInfo> personList = persons.getMsg();
                        showPersons(personList);
                        if (persons.getMsg() != null && !persons.getMsg().isEmpty()) {
                            if (sourceType != ExtraConstants.FROM_MY_TEAM) {
                                rightButton.setVisibility(View.VISIBLE);
                            }
                            loadFlowerData(personList);
                        } else {
                            deptList = adapter.getDepartments();
                            if (deptList == null || deptList.isEmpty()) {
                                ToastUtils2.showToast(activity, "抱歉，没找到相应的结果");
                            }
                        }
                    } else {
                        // A failed result shows the server's message and the reload icon, which
                        // reruns the current mode when tapped.
                        ToastUtils2.showToast(activity, persons.getErrorMsg());
                        loadIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        String deptID = "";
        if (dept != null) {
            deptID = dept.getId();
        }
        // A non-empty fidMu selects the fid-scoped URL. The keyword is URL-encoded, and null or
        // empty becomes "".
        if (!TextUtils.isEmpty(fidMu)) {
            loader.start(new String[]{ApiUrls.getDeptPersonsByFidUrl(activity, deptID, urlEncode(searchKeyword),
                    "",
                    fidMu), ContactPersonInfo.class.getName()});
        } else {
            loader.start(new String[]{ApiUrls.getDeptPersonsUrl(activity, deptID, urlEncode(searchKeyword),
                    ""), ContactPersonInfo.class.getName()});
        }
    }

    /**
     * Display path for handler message 3. It ends the refresh UI, shows the stored members,
     * reveals the right-hand button outside team scope, and starts flower loading.
     */
    private void showPersonResult(List<ContactPersonInfo> personList) {
        this.personList.onRefreshComplete();
        progressBar.setVisibility(View.GONE);
        showPersons(personList);
        if (personList != null && personList.size() >= 0) {
            if (sourceType != ExtraConstants.FROM_MY_TEAM) {
                rightButton.setVisibility(View.VISIBLE);
            }
            loadFlowerData(personList);
        } else {
            deptList = adapter.getDepartments();
            if (deptList == null || deptList.isEmpty()) {
                ToastUtils2.showToast(activity, "抱歉，没找到相应的结果");
            }
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Loads a custom group. deptsFromDb is emptied first so stale sub-departments are not reused.
     * Without needRefresh, a new thread reads sub-departments and category "17" members from the
     * store, publishes them as sDeptPersons, and sends handler message 2.
     */
    private void loadDeptsRemote() {
        if (deptsFromDb != null && deptsFromDb.size() > 0) {
            deptsFromDb.clear();
        }
        if (needRefresh) {
            loadDeptsAndPersons();
        } else {
            new Thread(() -> {
                if (dept != null) {
                    deptsFromDb = deptDb.getChildren(dept.getId());
                    personsOfDept = personDb.getPersons("17", dept.getId());
                    sDeptPersons = (ArrayList<ContactPersonInfo>) personsOfDept;
                }
                handler.sendEmptyMessage(2);
            }).start();
        }
    }

    /**
     * While a flower sort is active no fetch happens; the refresh UI is only dismissed after 100
     * ms. Otherwise ContactsLoadTask fetches two URLs. Result index 0 holds sub-departments and
     * index 1 holds members, matching the order of the URL and class pairs passed to start.
     */
    private void loadDeptsAndPersons() {
        if (sortType != 0) {
            progressBar.postDelayed(() -> {
                progressBar.setVisibility(View.GONE);
                personList.onRefreshComplete();
            }, 100);
            return;
        }
        ContactsLoadTask loader = new ContactsLoadTask(activity);
        loader.setListener(new TaskCallback() {
            @Override
            public void onPreExecute() {
                // Only the first load shows the progress bar. Later refreshes rely on the
                // pull-to-refresh indicator.
                if (!dataLoaded) {
                    progressBar.setVisibility(View.VISIBLE);
                    loadIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPostExecute(Object result) {
                if (result != null) {
                    List<TMsgList<Object>> resultList = (List<TMsgList<Object>>) result;
                    final TMsgList<Object> resultDepts = resultList.get(0);
                    // Parsing and saving move to a new thread because they write to the store.
                    // Every view change inside goes through runOnUiThread or the handler.
                    new Thread(() -> {
                        // Sub-departments are saved and listed only when the list shows
                        // departments. Otherwise deptList keeps its previous value.
                        if (resultDepts.getResult() == 1 && showDeptList) {
                            if (resultDepts.getMsg() != null) {
                                deptList = new ArrayList<>();
                                for (Object o : resultDepts.getMsg()) {
                                    if (o instanceof ContactsDepartmentInfo) {
                                        ContactsDepartmentInfo newDept = (ContactsDepartmentInfo) o;
                                        newDept.setType(2);
                                        deptDb.save(newDept);
                                        deptList.add(newDept);
                                    }
                                }
                            }
                        }

                        final TMsgList<Object> resultPersons = resultList.get(1);
                        if (resultPersons.getResult() == 1) {
                            final List<ContactPersonInfo> normalPersons = new ArrayList<>();
                            final List<ContactPersonInfo> personList = new ArrayList<>();
                            if (resultPersons.getMsg() != null && !resultPersons.getMsg().isEmpty()) {
                                // The member whose uid string equals the creator id, for example
                                // creator 42 and uid "42", gets showType 3 and is kept out of
                                // normalPersons. In a custom group that member becomes selfInfo
                                // and is shown as the adapter's extra row.
                                String creatorUid = dept.getCreatorid() + "";
                                UnitInfo unitInfo = LoginManager.getInstance(activity).getCurrentUnit();
                                // "-2" stands in when the current unit or its dxfid is missing, so
                                // the comparison below always has a non-null string. An owner then
                                // sees members whose dxfid differs marked with showType 2.
                                String dxfid = "-2";
                                if (unitInfo != null) {
                                    dxfid = unitInfo.getDxfid();
                                }
                                if (TextUtils.isEmpty(dxfid)) {
                                    dxfid = "-2";
                                }
                                for (Object o : resultPersons.getMsg()) {
                                    if (o instanceof ContactPersonInfo) {
                                        ContactPersonInfo person = (ContactPersonInfo) o;
                                        personList.add(person);
                                        if (creatorUid.equals(person.getUid())) {
                                            person.setShowType(3);
                                            if (dept != null && dept.getCustom() == 1) {//显示小组创建者
                                                // The list counts the creator row: it changes on
                                                // the UI thread, with the list told.
                                                activity.runOnUiThread(() -> { adapter.setExtraPerson(person); adapter.notifyDataSetChanged(); });
                                                // selfDeptName keeps the creator's department,
                                                // because showPersons later overwrites selfInfo's
                                                // dept with it.
                                                selfInfo = person;
                                                selfDeptName = selfInfo.getDept();

                                            }
                                            continue;
                                        }
                                        if (isOwner) {
                                            person.setCanDel(true);
                                            if (!dxfid.equals(person.getDxfid())) {
                                                person.setShowType(2);
                                            }
                                        }
                                        normalPersons.add(person);
                                    }
                                }
                                if (personList != null && !personList.isEmpty()) {
                                    for (ContactPersonInfo person : personList) {
                                        // Every member, creator included, is saved under category
                                        // "17" with the dept id, which is exactly what
                                        // loadDeptsRemote reads back.
                                        person.setCata(17);
                                        if (dept != null) {
                                            person.setDeptID(dept.getId());
                                        }
                                    }
                                    String deptid = "";
                                    if (dept != null) {
                                        deptid = dept.getId();
                                    }
                                    personDb.savePersons(personList, "17", deptid);
                                }
                                if (sourceType != ExtraConstants.FROM_MY_TEAM) {
                                    activity.runOnUiThread(() -> rightButton.setVisibility(View.VISIBLE));
                                }
                            }

                            if (personList != null && personList.size() > 0) {
                                loadFlowerData(personList);
                                // sDeptPersons includes the creator, so openMemberSelect treats
                                // the creator as already a member.
                                sDeptPersons = (ArrayList<ContactPersonInfo>) personList;
                            }

                            activity.runOnUiThread(() -> {
                                showPersons(normalPersons);
                                if (personList != null && personList.size() > 0) {
                                    // The title count includes the creator: a creator plus 4
                                    // members gives "Name(5)".
                                    titleView.setText(dept.getName() + "(" + personList.size() + ")");
                                }
                                dataLoaded = true;
                                needRefresh = false;
                                int groupCount = adapter.getGroupCount();
                                // With no groups after display, the empty tip is shown. The arrow
                                // hint appears only for the owner, who can add members.
                                if (groupCount == 0) {
                                    setEmptyVisible(true);
                                    if (isOwner) {
                                        arrowView.setVisibility(View.VISIBLE);
                                    } else {
                                        arrowView.setVisibility(View.GONE);
                                    }
                                } else {
                                    setEmptyVisible(false);
                                }
                            });
                        } else {
                            activity.runOnUiThread(() -> {
                                // A failed fetch is reported only when nothing has been shown yet.
                                // Later refresh failures keep the old list silently.
                                if (!dataLoaded) {
                                    ToastUtils2.showToast(activity, resultPersons.getErrorMsg());
                                    loadIcon.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                        // Message -1 hides the progress bar on the main thread after the worker
                        // thread finishes.
                        handler.sendEmptyMessage(-1);
                    }).start();
                }
                // Runs as soon as the task returns, while the worker thread may still be parsing.
                personList.onRefreshComplete();
            }
        });
        // Sub-departments are requested one level below dept, at dept.getLevel() + 1.
        String deptParam = ApiUrls.getSubDeptsUrl(activity, dept.getId(), dept.getLevel() + 1);
        String personParam = ApiUrls.getDeptMembersUrl(activity, dept.getId(), "");
        loader.start(new String[]{deptParam, ContactsDepartmentInfo.class.getName(), personParam,
                ContactPersonInfo.class.getName()});
    }

    /**
     * Shows stored group members on the main thread with the same split as loadDeptsAndPersons.
     * The creator leaves the list and becomes the extra row in custom groups, the owner gets
     * deletable members, and the title counts everyone.
     */
    private void showDeptMembers(List<ContactPersonInfo> personList) {
        this.personList.onRefreshComplete();
        final List<ContactPersonInfo> normalPersons = new ArrayList<>();
        final List<ContactPersonInfo> personAllList = new ArrayList<>();
        if (personList != null && !personList.isEmpty()) {
            String creatorUid = dept.getCreatorid() + "";
            UnitInfo unitInfo = LoginManager.getInstance(activity).getCurrentUnit();
            String dxfid = "-2";
            if (unitInfo != null) {
                dxfid = unitInfo.getDxfid();
            }
            if (TextUtils.isEmpty(dxfid)) {
                dxfid = "-2";
            }
            for (Object o : personList) {
                if (o instanceof ContactPersonInfo) {
                    ContactPersonInfo person = (ContactPersonInfo) o;
                    personAllList.add(person);
                    if (creatorUid.equals(person.getUid())) {
                        person.setShowType(3);
                        if (dept != null && dept.getCustom() == 1) {//显示小组创建者
                            adapter.setExtraPerson(person);
                            selfInfo = person;
                            selfDeptName = selfInfo.getDept();

                        }
                        continue;
                    }
                    if (isOwner) {
                        person.setCanDel(true);
                        if (!dxfid.equals(person.getDxfid())) {
                            person.setShowType(2);
                        }
                    }
                    normalPersons.add(person);
                }
            }

            loadFlowerData(personAllList);
            if (sourceType != ExtraConstants.FROM_MY_TEAM) {
                rightButton.setVisibility(View.VISIBLE);
            }
        }
        showPersons(normalPersons);

        if (personAllList != null && personAllList.size() > 0) {
            titleView.setText(dept.getName() + "(" + personAllList.size() + ")");
        }
        dataLoaded = true;
        int groupCount = adapter.getGroupCount();
        if (groupCount == 0) {
            setEmptyVisible(true);
            if (isOwner) {
                arrowView.setVisibility(View.VISIBLE);
            } else {
                arrowView.setVisibility(View.GONE);
            }
        } else {
            setEmptyVisible(false);
        }
        // Hidden last, after the list and empty state are set, so the spinner never covers the
        // finished list.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Searches departments in the store, within organization scope unless this is the team view,
     * and shows them at once. Outside the fromNote == 5 choice case, local person matches are
     * merged into allPersons and the first server page is requested.
     */
    private void searchLocal() {
        if (TextUtils.isEmpty(searchKeyword)) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        if (personList != null) {
            personList.onRefreshComplete();
        }

        if (fromAddChatSearch) {
            Bundle extras = getArguments();
            // Records on the shared arguments bundle that friend loading has happened, for later
            // screens that reuse the bundle.
            if (!extras.getBoolean("alreadyLoadFriend", false)) {
                extras.putBoolean("alreadyLoadFriend", true);
            }
        }

        List<ContactsDepartmentInfo> localSearchResults = deptDb.search(searchKeyword, sourceType != ExtraConstants.FROM_MY_TEAM);
        adapter.setDepartments(localSearchResults);
        deptList = localSearchResults;
        if (choiceMode && fromNote == 5) {
            List<ContactPersonInfo> lists = new ArrayList<>();
            if (lists != null && lists.size() > 0 || deptList != null && deptList.size() > 0) {
                personList.setVisibility(View.VISIBLE);
                for (ContactPersonInfo en : lists) {
                    int cata = en.getCata();
                    en.setCanDel(cata == 2 || cata == 6);
                }
                if (fromAddChatSearch) {
                    loadFlowerData(lists);
                }
                showPersons(lists);
            } else {
                personList.setVisibility(View.GONE);
                ToastUtils2.showToast(activity, "抱歉，没找到相应的结果");
            }
        } else {
            loadLocalChatPersons();
            startSearchLoader();
        }
    }

    /**
     * Merges three local sources into one result without duplicates, using List.contains and so
     * ContactPersonInfo.equals. Results of search(keyword, true) stay as they are. Extras from
     * search(keyword, false) get type 8. Remaining people who pass matchesKeyword get type 14.
     * allPersons is then replaced by the merged list.
     */
    private void loadLocalChatPersons() {
        List<ContactPersonInfo> result = personDb.search(searchKeyword, true);
        List<ContactPersonInfo> searchResult = personDb.search(searchKeyword, false);
        for (ContactPersonInfo person : searchResult) {
            if (!result.contains(person)) {
                person.setType(8);
                result.add(person);
            }
        }
        // 如果本地数据库没有则添加数据库中保存的
        List<ContactPersonInfo> groupsInfo = ContactManager.getInstance(getContext()).getAllPersons(false);
        for (ContactPersonInfo fo : groupsInfo) {
            if (matchesKeyword(fo, searchKeyword)) {
                if (!result.contains(fo)) {
                    fo.setType(14);
                    result.add(fo);
                }
            }
        }
        // Shares the merged local matches with the chat contact manager before server results are
        // added.
        chatDataManager.updateContacts(result);
        if (result != null) {
            allPersons.clear();
            allPersons.addAll(result);
        }
    }

    /**
     * Matches the name, full pinyin and short pinyin. Phone and email are tried only for keywords
     * longer than 3 characters, so "138" matches no phone but "1380" can. Matching is
     * case-sensitive.
     */
    protected boolean matchesKeyword(ContactPersonInfo fo, String searchKeyword) {
        if (containsKeyword(fo.getName(), searchKeyword)) {
            return true;
        }
        if (containsKeyword(fo.getFullpinyin(), searchKeyword)) {
            return true;
        }
        if (containsKeyword(fo.getSimplepinyin(), searchKeyword)) {
            return true;
        }
        if (searchKeyword.length() > 3) {
            if (containsKeyword(fo.getPhone(), searchKeyword)) {
                return true;
            }
            if (containsKeyword(fo.getEmail(), searchKeyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Spaces are removed from the field only. "Li Ming" therefore matches "LiMing", but a keyword
     * containing a space such as "Li M" matches nothing, since the stripped field has no spaces
     * left.
     */
    private boolean containsKeyword(String name, String searchKeyword) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        if (name.replaceAll(" ", "").contains(searchKeyword)) {
            return true;
        }
        return false;
    }

    /**
     * The previous search loader is destroyed so initLoader builds a new one with this page's URL.
     * For example, 20 persons loaded with PAGE_SIZE 20 requests page 2.
     */
    private void startSearchLoader() {
        loaderManager.destroyLoader(LOADER_SEARCH_PERSONS);
        int page = loadedPersons.size() / PAGE_SIZE + 1;
        String url = ApiUrls.getSearchPersonsUrl(searchKeyword, page, PAGE_SIZE);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_SEARCH_PERSONS, args, new PersonListLoaderCallback());
    }

    /**
     * Adds a page to loadedPersons, which counts results for paging, and merges it into allPersons
     * by uid. Each server person is tagged type 11 even when a local match exists. The merged list
     * is then shown, or a no-result toast appears when there are neither persons nor departments.
     */
    private void appendSearchResult(List<ContactPersonInfo> result) {
        loadedPersons.addAll(result);
        for (ContactPersonInfo person : result) {
            boolean found = false;
            for (ContactPersonInfo person2 : allPersons) {
                if (person.getUid().equals(person2.getUid())) {
                    found = true;
                    break;
                }
            }
            person.setType(11);
            if (!found) {
                allPersons.add(person);
            }
        }
        List<ContactPersonInfo> streamPersons = allPersons;
        if (streamPersons != null && streamPersons.size() > 0 || deptList != null && deptList.size() > 0) {
            personList.setVisibility(View.VISIBLE);
            for (ContactPersonInfo en : streamPersons) {
                int cata = en.getCata();
                // Only persons of category 2 or 6 can be deleted from search results.
                en.setCanDel(cata == 2 || cata == 6);
            }
            if (fromAddChatSearch) {
                loadFlowerData(streamPersons);
            }
            // User info for role display is fetched only when browsing, not when choosing.
            if (!choiceMode) {
                userDataLoader.loadUserInfo(streamPersons, new TaskCallback() {
                    @Override
                    public void onPostExecute(Object result) {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            showPersons(streamPersons);
        } else {
            personList.setVisibility(View.GONE);
            ToastUtils2.showToast(activity, "抱歉，没找到相应的结果");
        }
    }

    /**
     * 加载部门信息
     */
    private void loadRootDepts() {
        // deptList is cleared so a stale list does not survive when showDeptList is false. Passing
        // true makes an empty rebuild show the empty state instead of starting a sync.
        deptList = null;
        loadAsync(true);
    }

    /**
     * Syncs contacts and then rebuilds the root view. Result 1 or 2 calls loadAsync(loadFailed).
     * On the first pass loadFailed is false, so an empty rebuild triggers one more sync and sets
     * loadFailed. The second empty rebuild then shows the empty state.
     */
    private void loadPersonsFromContacts() {
        TaskCallback callback = new TaskCallback() {
            @Override
            public void onPreExecute() {
                if (!dataLoaded) {
                    progressBar.setVisibility(View.VISIBLE);
                    loadIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPostExecute(Object result) {
                progressBar.setVisibility(View.GONE);
                personList.onRefreshComplete();
                if (result != null) {
                    // If the user switched to search while the sync ran, the search is rerun
                    // instead of rebuilding the root list.
                    if (currentMode == 4) {
                        loadMode(currentMode);
                        return;
                    }
                    TMsg tMsg = (TMsg) result;
                    if (tMsg.getResult() == 1) {
                        loadAsync(loadFailed);
                    } else if (tMsg.getResult() == 2) {
                        loadAsync(loadFailed);
                    } else if (!dataLoaded) {
                        ToastUtils2.showToast(activity, tMsg.getErrorMsg());
                        loadIcon.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onUpdateProgress(Object result) {
            }
        };
        // refreshContacts is used only when a change flag is set and currentMode is 1, which
        // loadMode(1) always ensures. Calls made in other modes, such as from loadAsync, use
        // syncContacts unless a flag is set.
        if (!BuildDeptActivity.deptChanged && !BuildPersonActivity.personAdded || currentMode != 1) {
            personLoader.syncContacts(callback);
        } else {
            personLoader.refreshContacts(callback);
        }
    }

    /**
     * Toggles the no-list tip shown when the adapter has nothing to show.
     */
    protected void setEmptyVisible(boolean visible) {
        noListTip.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // unchecked element-wise copy into a typed list
    private <T> List<T> castList(List<Object> list) {
        // A null input gives null. Each element is cast unchecked, so a wrong element type fails
        // only where it is later used.
        if (list == null) {
            return null;
        }
        List<T> result = new ArrayList<>();
        for (Object o : list) {
            result.add((T) o);
        }
        return result;
    }

    /**
     * Null or empty text gives "". An encoding failure also gives "", so the request is sent
     * without a keyword.
     */
    private String urlEncode(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Created while the fragment is constructed, so it handles messages on that thread's looper.
     * Codes: 0 hides select-all, 2 shows a stored group, 3 shows stored department members, 4
     * fetches circle unread counts for comma-separated ids, -1 hides the progress bar.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                cbSelectAll.setVisibility(View.GONE);
            } else if (msg.what == 2) {

                //没有网络直接就显示数据库中的数据
                if (!FileDownloader.isNetworkAvailable(activity)) {
                    // Offline, whatever the store returned is shown, even null or empty, without
                    // falling back to the server.
                    showDeptMembers(personsOfDept);
                    return;
                }
                // Stored sub-departments become deptList, tagged type 2 like fetched ones, but
                // only when departments are shown.
                if (deptsFromDb != null && deptsFromDb.size() > 0 && showDeptList) {
                    deptList = new ArrayList<>();
                    for (Object o : deptsFromDb) {
                        if (o instanceof ContactsDepartmentInfo) {
                            ContactsDepartmentInfo newDept = (ContactsDepartmentInfo) o;
                            newDept.setType(2);
                            deptList.add(newDept);
                        }
                    }
                }

                // Members found in the store are shown directly. Otherwise departments and members
                // are fetched together from the server.
                if (personsOfDept != null && personsOfDept.size() > 0) {
                    showDeptMembers(personsOfDept);
                } else {
                    loadDeptsAndPersons();
                }

            } else if (msg.what == 3) {

                //没有网络直接就显示数据库中的数据
                if (!FileDownloader.isNetworkAvailable(activity)) {
                    showPersonResult(personsFromServer);
                    return;
                }
                // Stored members are shown when present. Otherwise the department's members are
                // fetched from the server.
                if (personsFromServer != null && personsFromServer.size() > 0) {
                    showPersonResult(personsFromServer);
                } else {
                    loadPersonsRemote();
                }
            } else if (msg.what == 4) {
                // The comma-joined circle ids built in loadAsync arrive as msg.obj.
                String circleId = msg.obj + "";
                loadCircleUnread(circleId);
            } else if (msg.what == -1) {
                progressBar.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Filled on the worker thread in loadDeptsRemote and read only after handler message 2
     * arrives, which orders the write before the read.
     */
    private List<ContactsDepartmentInfo> deptsFromDb = new ArrayList<>();//部门数据库列表
    private List<ContactPersonInfo> personsOfDept = null;//群内成员

    /**
     * The group creator, kept out of the person list. showPersons either shows it as the adapter's
     * extra row or, while a flower sort is active, inserts it into the list.
     */
    private ContactPersonInfo selfInfo = null;
    private boolean isOwner = false;//是否群主

    /**
     * Server search results accumulated across pages. Their count sets the next page number and is
     * compared with totalCount to decide whether more pages exist.
     */
    private ArrayList<ContactPersonInfo> loadedPersons = new ArrayList<>();
    /**
     * Local and server search results merged by uid. This is the list shown in search mode.
     */
    private ArrayList<ContactPersonInfo> allPersons = new ArrayList<>();
    private PictureSendDialog attachmentDialog;
    private ArrayList<ForwardPictureInfo> pictureList;
    protected int newTeamDept = 0;
    protected int chatSign = 0;

    private ChatContactManager chatDataManager;
    private boolean fromAddChatSearch = false;
    /**
     * The total match count reported by the server for the current search.
     */
    private int totalCount;
    /**
     * Becomes true after one empty rebuild has triggered a second sync. loadAsync receives it so
     * the next empty result shows the empty state instead of syncing again.
     */
    private boolean loadFailed = false;
    private String selfDeptName = "";
    /**
     * Counts how often selfInfo was inserted into a sorted list, so it is added at most once while
     * a flower sort is active. Letter mode resets it to 0.
     */
    private int selfPadding = 0;
    /**
     * 监听数据加载完成
     *
     * @param deptList
     */
    protected void onDeptsLoaded(List<ContactsDepartmentInfo> deptList) {
    }

    /**
     * Selection changes and person taps reported by the adapter need no handling here.
     */
    @Override
    public void onPersonStateChanged(ContactPersonInfo person, boolean newSelectState) {
    }

    /**
     * 移除
     *
     * @param person
     */
    @Override
    public void onPersonClick(ContactPersonInfo person) {
    }

    /**
     * 进入部门
     *
     * @param dept
     */
    @Override
    public void onDeptInviteClick(ContactsDepartmentInfo dept) {
        // Opens BuildDeptActivity for this department and closes the row's swipe menu.
        Intent intent = new Intent(activity, BuildDeptActivity.class);
        intent.putExtra("dept", dept);
        startActivity(intent);
        personList.closeMenu();
    }

    /**
     * 退出部门提示
     *
     * @param dept
     */
    @Override
    public void onDeptDeleteClick(final ContactsDepartmentInfo dept) {
        // Deletable departments get a delete confirmation that calls deleteDept. Others get a quit
        // confirmation that calls quitDept. The title text depends on whether this screen is
        // already inside a department. Cancel only closes the swipe menu.
        if (dept.isCanDel()) {
            final String title;
            if (this.dept != null) {
                title = activity.getResources().getString(R.string.pcenter_contents_delete_hint);
            } else {
                title = activity.getResources().getString(R.string.pcenter_contents_delete_hint1);
            }
            new ConfirmDialog(activity).setMessage(title).setNegativeButton(activity.getResources().getString(R.string.pcenter_contents_button_hint), (dialog, which) -> {
                if (personList != null) {
                    personList.closeMenu();
                }
            }).setPositiveButton(activity.getResources().getString(R.string.pcenter_contents_button_hint2), (dialog, which) -> deleteDept(dept)).show();
        } else {
            final String title;
            if (this.dept != null) {
                title = activity.getResources().getString(R.string.pcenter_contents_delete_hint);
            } else {
                title = activity.getResources().getString(R.string.pcenter_contents_delete_hint2);
            }
            new ConfirmDialog(activity).setMessage(title).setNegativeButton(activity.getResources().getString(R.string.pcenter_contents_button_hint), (dialog, which) -> {
                if (personList != null) {
                    personList.closeMenu();
                }
            }).setPositiveButton(activity.getResources().getString(R.string.pcenter_contents_button_hint3), (dialog, which1) -> quitDept(dept)).show();
        }
    }

    /**
     * Deletable persons get a confirmation that calls deleteMember. Others get a toast explaining
     * they cannot be removed.
     */
    @Override
    public void onPersonDeleteClick(final ContactPersonInfo person) {
        if (person.isCanDel()) {
            new ConfirmDialog(activity).setMessage(activity.getResources().getString(R.string.pcenter_contents_delete_hint4)).setNegativeButton(activity.getResources().getString(R.string.pcenter_contents_button_hint), null).setPositiveButton(activity.getResources().getString(R.string.pcenter_contents_button_hint2), (dialog, which) -> deleteMember(person)).show();
        } else {
            ToastUtils2.showToast(activity, activity.getResources().getString(R.string.pcenter_contents_delete_hint3));
        }
    }

    @Override
    public void onAttentionClick(ContactPersonInfo en, boolean isFriend) {
        // Opens friend validation by uid, passing !isFriend.
        ValidateFriendActivity.startByUid(activity, 3, en.getUid(), !isFriend);
    }

    @Override
    public void onDeptItemClick(DeptItemView view) {
        toggleDeptSelection(view);
    }

    /**
     * 进入创建新聊天或添加成员
     *
     * @param dept
     */
    @Override
    public void onDeptMemberClick(ContactsDepartmentInfo dept) {
        // Opens CreateChatOrAddMemberActivity with this department preselected and chatCreateFrom
        // 2. The fragment's own arguments bundle is changed in place and sent along.
        personList.closeMenu();
        Intent intent = new Intent(activity, CreateChatOrAddMemberActivity.class);
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        selPersonInfo.list_dept.add(dept);
        args.putParcelable("selPersonInfo", selPersonInfo);
        args.putString("groupName", dept.getName());
        args.putInt("chatCreateFrom", 2);
        intent.putExtras(args);
        startActivity(intent);
    }

    /**
     * 创建群
     *
     * @param dept
     */
    @Override
    public void onDeptChatClick(ContactsDepartmentInfo dept) {
        // In team scope a group is created for the department through a loader. Elsewhere, a
        // configured circle id opens that existing group, and a missing one opens
        // CreateNewGroupActivity for the department.
        personList.closeMenu();
        if (dept != null) {
            if (sourceType == ExtraConstants.FROM_MY_TEAM) {
                createDeptGroup(dept);
            } else if (dept.getDeptConfig() != null) {
                String circleId = dept.getDeptConfig().getCircleid();
                if (!TextUtils.isEmpty(circleId)) {
                    Group group = new Group();
                    group.setId(circleId);
                    AppLauncher.openGroup(activity, circleId, "", "");
                } else {
                    Intent intent = new Intent(activity, CreateNewGroupActivity.class);
                    intent.putExtra("deptId", dept.getId());
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent(activity, CreateNewGroupActivity.class);
                intent.putExtra("deptId", dept.getId());
                startActivity(intent);
            }
        }
    }

    /**
     * Shows the progress bar and starts the group-creation loader. CreateGroupLoaderCallback hides
     * the bar and opens the new group.
     */
    private void createDeptGroup(ContactsDepartmentInfo dept) {
        loaderManager.destroyLoader(LOADER_DEPT_GROUP);
        progressBar.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();
        String url = ApiUrls.getCreateDeptGroupUrl(dept.getId(), dept.getName());
        args.putString("url", url);
        loaderManager.initLoader(LOADER_DEPT_GROUP, args, new CreateGroupLoaderCallback(dept));
    }

    /**
     * 编辑群进入群成员添加页面
     *
     * @param dept
     */
    @Override
    public void onDeptEditClick(ContactsDepartmentInfo dept) {
        // Like onDeptMemberClick but with chatCreateFrom 3, and it does nothing for a null
        // department.
        if (dept != null) {
            personList.closeMenu();
            Intent intent = new Intent(activity, CreateChatOrAddMemberActivity.class);
            Bundle args = getArguments();
            if (args == null) {
                args = new Bundle();
            }
            SelPersonInfo selPersonInfo = new SelPersonInfo();
            selPersonInfo.list_dept.add(dept);
            args.putParcelable("selPersonInfo", selPersonInfo);
            args.putString("groupName", dept.getName());
            args.putInt("chatCreateFrom", 3);
            intent.putExtras(args);
            startActivity(intent);
        }
    }

    /**
     * Posts a delete for the department. On success the department is removed from the adapter's
     * own list object, the list is redrawn, and the department is deleted from the store. message
     * starts as null, so the fixed success or failure text is always shown.
     */
    public void deleteDept(ContactsDepartmentInfo dept) {
        personList.closeMenu();
        ContactsPostTask task = new ContactsPostTask();
        String url = ApiUrls.getDeleteDeptUrl(dept.getId());
        task.setCallback(new TaskCallback() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
                loadIcon.setVisibility(View.GONE);
            }

            @Override
            public void onPostExecute(Object result) {
                // The response may arrive after the fragment is finishing, when views must not be
                // touched.
                if (ContactsListFragment.this.isFinishing()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                TMsg tMsg = (TMsg) result;
                if (tMsg != null) {
                    String message = null;
                    if (tMsg.getResult() == 1) {
                        if (TextUtils.isEmpty(message)) {
                            message = getString(R.string.resource_delete_success);
                        }
                        dataLoaded = false;
                        List<ContactsDepartmentInfo> deptsFromDb = adapter.getDepartments();
                        if (deptsFromDb != null) {
                            deptsFromDb.remove(dept);
                            personList.notifyDataChanged();
                        }
                        deptDb.delete(dept.getId());
                    } else {
                        if (TextUtils.isEmpty(message)) {
                            message = "删除失败";
                        }
                    }
                    ToastUtils2.showToast(activity, message);
                }
            }
        });
        task.execute(url);
    }

    /**
     * Removes the current user from the department by posting currentUid as a one-element JSON
     * array under "userids". On success it updates the list and store the same way as deleteDept.
     */
    public void quitDept(ContactsDepartmentInfo dept) {
        personList.closeMenu();
        ContactsPostTask task = new ContactsPostTask();
        JSONArray arr = new JSONArray();
        arr.put("" + currentUid);
        String url = ApiUrls.getRemoveMembersUrl(dept.getId());
        List<String> names = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        names.add("userids");
        values.add(arr);
        ArrayList<NameValuePair> params = ApiUrls.buildParams(names.toArray(new String[0]), values.toArray(new Object[0]));
        task.setCallback(new TaskCallback() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
                loadIcon.setVisibility(View.GONE);
            }

            @Override
            public void onPostExecute(Object result) {
                progressBar.setVisibility(View.GONE);
                TMsg tMsg = (TMsg) result;
                if (tMsg != null) {
                    String message = null;
                    if (tMsg.getResult() == 1) {
                        if (TextUtils.isEmpty(message)) {
                            message = "退出成功";
                        }
                        dataLoaded = false;
                        List<ContactsDepartmentInfo> deptsFromDb = adapter.getDepartments();
                        if (deptsFromDb != null) {
                            deptsFromDb.remove(dept);
                            personList.notifyDataChanged();
                        }
                        deptDb.delete(dept.getId());
                    } else {
                        if (TextUtils.isEmpty(message)) {
                            message = "退出失败";
                        }
                    }
                    ToastUtils2.showToast(activity, message);
                }
            }
        });
        task.execute(url, params);
    }

    /**
     * Removes one member. At the root, dataLoaded is reset and contacts are synced again. Inside a
     * department, the member is deleted from the store and from the displayed list, and the title
     * counts the remaining members plus the creator row: 4 left gives "(5)".
     */
    public void deleteMember(final ContactPersonInfo person) {
        personList.closeMenu();
        ContactsPostTask task = new ContactsPostTask();
        JSONArray arr = new JSONArray();
        arr.put(person.getUid());
        String url = ApiUrls.getRemoveMembersUrl(dept != null ? dept.getId() : "");
        List<String> names = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        names.add("userids");
        values.add(arr);
        ArrayList<NameValuePair> params = ApiUrls.buildParams(names.toArray(new String[0]), values.toArray(new Object[0]));
        task.setCallback(new TaskCallback() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
                loadIcon.setVisibility(View.GONE);
            }

            @Override
            public void onPostExecute(Object result) {
                progressBar.setVisibility(View.GONE);
                TMsg tMsg = (TMsg) result;
                if (tMsg != null) {
                    String message;
                    if (tMsg.getResult() == 1) {
                        message = (String) tMsg.getMsg();
                        if (TextUtils.isEmpty(message)) {
                            message = "删除联系人成功";
                        }
                        List<ContactPersonInfo> persons = ContactsListFragment.this.personList.getList_person();
                        if (dept == null) {
                            dataLoaded = false;
                            ToastUtils2.showToast(activity, message);
                            loadPersonsFromContacts();
                            return;
                        }
                        if (persons != null) {
                            if (person != null && dept != null) {
                                personDb.deletePerson(person.getPuid(), dept.getId());
                                persons.remove(person);
                            }
                            if (persons != null) {
                                int size = persons.size();
                                size = size + 1;
                                titleView.setText(dept.getName() + "(" + size + ")");
                            }
                            showPersons(persons);
                        }
                    } else {
                        message = tMsg.getErrorMsg();
                        if (TextUtils.isEmpty(message)) {
                            message = "删除联系人失败";
                        }
                    }
                    ToastUtils2.showToast(activity, message);
                }
            }
        });
        task.execute(url, params);
    }

    /**
     * 发送邀请
     */
    public void sendInvite(ContactPersonInfo person) {
        // Asks the server to invite the person by uid, phone and email. The server's message is
        // shown, or a fixed text when it is empty.
        personList.closeMenu();
        ContactsPostTask task = new ContactsPostTask();
        String url = ApiUrls.getInviteUrl(person.getUid(), person.getPhone(), person.getEmail());
        task.setCallback(new TaskCallback() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
                loadIcon.setVisibility(View.GONE);
            }

            @Override
            public void onPostExecute(Object result) {
                progressBar.setVisibility(View.GONE);
                TMsg tMsg = (TMsg) result;
                if (tMsg != null) {
                    String message;
                    if (tMsg.getResult() == 1) {
                        message = (String) tMsg.getMsg();
                        if (TextUtils.isEmpty(message)) {
                            message = "发送邀请成功";
                        }
                    } else {
                        message = tMsg.getErrorMsg();
                        if (TextUtils.isEmpty(message)) {
                            message = "发送邀请失败";
                        }
                    }
                    ToastUtils2.showToast(activity, message);
                }
            }
        });
        task.execute(url);
    }

    /**
     * Sends the current selection with no text and no extra images.
     */
    private void sendSelected() {
        sendWithAttachments(null, null);
    }

    /**
     * Packs the selected departments and persons into a SelPersonInfo for
     * CreateChatOrAddMemberActivity. In forward mode, message bodies are added in order: the text
     * first, then the selected images, then the pictures from pictureList. Missing files are
     * skipped, and an empty body list adds no extra.
     */
    private void sendWithAttachments(String text, List<ImageItem> imageItems) {
        if (selectedDepts.isEmpty() && selectedPersons.isEmpty()) {
            ToastUtils2.showToast(activity, "请选择联系人");
            return;
        }
        Intent intent = new Intent(activity, CreateChatOrAddMemberActivity.class);
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        selPersonInfo.list_dept.addAll(selectedDepts);
        selPersonInfo.list_person.addAll(selectedPersons);
        args.putParcelable("selPersonInfo", selPersonInfo);
        if (mode == ExtraConstants.MODE_FORWARD) {
            ArrayList<ChatMessageBody> bodyList = new ArrayList<>();
            if (!TextUtils.isEmpty(text)) {
                bodyList.add(buildTextBody(text));
            }
            if (imageItems != null && !imageItems.isEmpty()) {
                for (ImageItem imageItem : imageItems) {
                    ChatMessageBody body = buildImageBody(imageItem.getImagePath());
                    if (body != null) {
                        bodyList.add(body);
                    }
                }
            }
            if (pictureList != null && pictureList.size() > 0) {
                for (ForwardPictureInfo fpi : pictureList) {
                    ChatMessageBody body = buildImageBody(fpi.getLocalPath());
                    if (body != null) {
                        bodyList.add(body);
                    }
                }
            }
            if (!bodyList.isEmpty()) {
                args.putParcelableArrayList("chatMessageBodyList", bodyList);
            }
        }

        intent.putExtras(args);
        activity.startActivityForResult(intent, REQUEST_SEND);
    }

    /**
     * Wraps text in a chat SDK text body tagged TXT.
     */
    private ChatMessageBody buildTextBody(String msg) {
        ChatMessageBody body = new ChatMessageBody();
        body.setType(EMMessage.Type.TXT);
        EMTextMessageBody messageBody = new EMTextMessageBody(msg);
        body.setMessageBody(messageBody);
        return body;
    }

    /**
     * Returns null for an empty path or a path that is not an existing regular file, so callers
     * must skip null bodies. Images are sent as originals.
     */
    private ChatMessageBody buildImageBody(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }

        ChatMessageBody body = new ChatMessageBody();
        body.setType(EMMessage.Type.IMAGE);
        EMImageMessageBody messageBody = new EMImageMessageBody(file);
        messageBody.setSendOriginalImage(true);
        body.setMessageBody(messageBody);
        return body;
    }

    /**
     * The loop count always equals selectedPersons.size(). The count is shown only in choice mode
     * once the confirm button exists.
     */
    protected void updateSelectedCount() {
        if (selectedPersons == null) {
            return;
        }
        int currentPersonCount = 0;
        for (ContactPersonInfo person : selectedPersons) {
            currentPersonCount++;
        }
        if (choiceMode && confirmButton != null) {
            showSelectedCount(selectedDepts, currentPersonCount, confirmButton);
        }
    }

    /**
     * Departments are added to the count only when both department and person selection are
     * allowed: 2 departments and 3 persons show 5, but in add-member mode the same selection shows
     * 3.
     */
    protected void showSelectedCount(ArrayList<ContactsDepartmentInfo> depts, int personCount,
                                     Button button) {
        boolean manual = choiceMode && !onlyChoicePerson && mode != ExtraConstants
                .MODE_ADD_MEMBER && mode != ExtraConstants.MODE_CHOOSE_PERSON;
        if (manual) {
            if (depts.size() > 0 || personCount > 0) {
                personCount += depts.size();
            }
        }
        if (searchHeader != null) {
            searchHeader.onSelectCountChanged(personCount);
        } else {
            SearchTipHelper.showSelectCount(activity, button, personCount);
        }
    }

    /**
     * RESULT_BACK copies the child's selection into the existing lists that the adapter holds,
     * then empties the incoming lists. RESULT_OK passes the child's result up and finishes without
     * an animation. A successful send returns the selection. Picture-picker results go to the open
     * picture dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_DEPT:
            case REQUEST_SEARCH:
                if (resultCode == RESULT_BACK && data != null) {
                    ArrayList<ContactPersonInfo> persons = data.getParcelableArrayListExtra("selectedItems");
                    ArrayList<ContactsDepartmentInfo> depts = data.getParcelableArrayListExtra("selectedDeptItems");
                    if (persons != null) {
                        selectedPersons.clear();
                        selectedPersons.addAll(persons);
                        persons.clear();
                    }
                    if (depts != null) {
                        selectedDepts.clear();
                        selectedDepts.addAll(depts);
                        depts.clear();
                    }
                    adapter.notifyDataSetChanged();
                    updateSelectedCount();
                } else if (resultCode == Activity.RESULT_OK) {
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.overridePendingTransition(0, 0);
                    activity.getIntent().putExtra("animType", 0);
                    activity.finish();
                }
                break;
            case REQUEST_REFRESH:
                if (resultCode == Activity.RESULT_OK) {
                    personList.notifyDataChanged();
                }
                break;
            case REQUEST_SEND:
                if (resultCode == Activity.RESULT_OK) {
                    Intent it = new Intent();
                    it.putParcelableArrayListExtra("selectedItems", selectedPersons);
                    it.putParcelableArrayListExtra("selectedDeptItems", selectedDepts);
                    activity.setResult(Activity.RESULT_OK, it);
                    activity.getIntent().putExtra("animType", 0);
                    activity.finish();
                }
                break;
            default:
                // These request codes are forwarded only when the result is OK and a picture
                // dialog exists.
                if ((requestCode == PictureSendDialog.ALBUM_REQUEST_CODE || requestCode == 65280
                        || requestCode == 65282) && resultCode == Activity.RESULT_OK && attachmentDialog != null) {
                    attachmentDialog.handleActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    /**
     * 调整组织菜单 创建小组窗口
     *
     * @param view
     */
    private void showPopup(View view) {
        // Team scope opens the team menu, and any other scope opens the department menu.
        if (sourceType == ExtraConstants.FROM_MY_TEAM) {
            showPersonPopup(view);
        } else {
            showDeptPopup(view);
        }
    }

    /**
     * 组织菜单窗口
     *
     * @param view
     */
    private void showPersonPopup(View view) {
        // The menu offers create department, add member, QR code and sort. isOwner is passed to
        // create so the popup can adapt to the owner. The QR action calls openGroupPicker, which
        // fetches and shows the department's QR code.
        TeamMenuPopup popupMenu = new TeamMenuPopup();
        popupMenu.setCallback(new TeamMenuPopup.Callback() {
            @Override
            public void onCreateDept() {
                openBuildDept();
            }

            @Override
            public void onAddMember() {
                openGroupPickerFromPopup();
            }

            @Override
            public void onShowQrCode() {
                openGroupPicker();
            }

            @Override
            public void onSortClick() {
                showFilterDropdown();
            }
        });
        // The popup is registered with DialogManager and anchored 1 dp from the right and 64 dp
        // from the top.
        PopupWindow popup = popupMenu.create(activity, isOwner);
        popup.showAtLocation(view, Gravity.RIGHT | Gravity.TOP, ScreenUtil.dp2px(activity, 1), ScreenUtil.dp2px(activity, 64));
        DialogManager.getInstance().register(popup);
    }

    /**
     * Does nothing without a department. Otherwise it fetches the department config and shows its
     * invite code and short link in a single reused QrCodeDialog.
     */
    private void openGroupPicker() {
        if (dept == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        String url = ApiUrls.getDeptConfigUrl(dept.getId() + "");
        TaskCallback callback = new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                progressBar.setVisibility(View.GONE);
                TData<CreateDeptData.Deptconfig> mData = (TData<CreateDeptData.Deptconfig>) result;
                if (mData.getResult() == 1) {
                    UserProfile userProfile = new UserProfile();
                    userProfile.setInviteCode(mData.getData().getIncode());
                    userProfile.setInviteCodeUrl(mData.getData().getConfig().getShortlink());
                    if (qrDialog == null) {
                        qrDialog = new QrCodeDialog(activity);
                    }
                    qrDialog.setUserProfile(userProfile);
                    if (!qrDialog.isShowing()) {
                        if (qrDialog != null) {
                            qrDialog.show();
                        }
                    }
                } else {
                    // A failure without a server message falls back to a fixed text.
                    String msg = mData.getErrorMsg();
                    if (TextUtils.isEmpty(msg)) msg = "开启部门二维码失败";
                    ToastUtils2.showToast(activity, msg);
                }
            }
        };
        HttpTask httpTask = new HttpTask<>(activity, url, CreateDeptData.Deptconfig.class, callback);
        httpTask.execute(new String[0]);
    }

    /**
     * 组织菜单窗口
     *
     * @param view
     */
    private void showDeptPopup(View view) {
        // The first constructor argument tells the menu whether this is the root list, with no
        // department. Create chat and create group act on the current dept.
        DeptMenuPopup popup = new DeptMenuPopup(dept == null, activity);
        popup.setCallback(new DeptMenuPopup.Callback() {
            @Override
            public void onSortClick() {
                showFilterDropdown();
            }

            @Override
            public void onCreateChat() {
                onDeptMemberClick(dept);
            }

            @Override
            public void onCreateGroup() {
                onDeptChatClick(dept);
            }
        });
        PopupWindow popupW = popup.create(activity);
        popupW.showAtLocation(view, Gravity.RIGHT | Gravity.TOP, ScreenUtil.dp2px(activity, 1), ScreenUtil.dp2px(activity, 64));
        DialogManager.getInstance().register(popupW);
    }

    /**
     * 分类菜单窗口
     *
     * @param view
     */
    private void showFilterWindow(View view) {
        // Opens the sort menu just below the anchor, filling the rest of the screen: y = top +
        // height + 1 dp. For example, an anchor at 200 px with height 100 px and 1 dp = 3 px gives
        // y = 303, so a 1920 px screen gets a 1617 px popup.
        SortMenuPopup popup = new SortMenuPopup(sortType);
        popup.setCallback(new SortMenuPopup.Callback() {
            @Override
            public void onSortSelected(int nextType) {
                setSortType(nextType);
                updateTitleArrow(false);
            }
        });
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // 弹窗位置在底部
        int y = location[1] + view.getHeight() + ScreenUtil.dp2px(activity, 1);
        int h = ScreenUtil.getScreenHeight(getContext()) - y;
        PopupWindow popupWindow = popup.create(activity, h);
        // Dismissing the menu restores the down arrow while a sort is active. In letter mode it
        // removes the icon and shows the right-hand button again.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (sortType != 0) {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down,
                            0);
                } else {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    rightButton.setVisibility(View.VISIBLE);
                }
            }
        });
        popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        updateTitleArrow(true);
        DialogManager.getInstance().register(popupWindow);
    }

    /**
     * Opens the sort menu anchored on the title.
     */
    public void showFilterDropdown() {
        showFilterWindow(titleView);
    }

    /**
     * Letter mode shows the plain title. Inside a department it adds a count of listed persons
     * plus 1 for the creator row, so 6 listed shows "(7)". Sorted mode shows TITLES[sortType] with
     * an up arrow while the menu is open and a down arrow otherwise. sortType must be a valid
     * index into TITLES.
     */
    public void updateTitleArrow(boolean opened) {
        if (sortType == 0) {
            if (dept != null) {
                int count = 1;
                List<ContactPersonInfo> personList = this.personList.getList_person();
                count += personList.size();
                titleView.setText(dept.getName() + "(" + count + ")");
            } else {
                if (sourceType == ExtraConstants.FROM_MY_TEAM) {
                    titleView.setText(activity.getString(R.string.pcenter_contents_hint_team));
                } else {
                    titleView.setText(activity.getString(R.string.pcenter_message_SendWeChat_OrganizationContacts));
                }
            }
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 50);
            titleView.setCompoundDrawablePadding(ScreenUtil.dp2px(activity, 0));
            rightButton.setVisibility(View.GONE);
        } else {
            titleView.setText(ContactMenuItemIds.TITLES[sortType]);
            titleView.setCompoundDrawablePadding(ScreenUtil.dp2px(activity, 2));
            if (opened) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);
            } else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
            }
            rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * Changes the sort and renders the current list again. The list then jumps to group 1 when
     * departments exist, otherwise to group 0.
     */
    private void setSortType(int nextType) {
        sortType = nextType;
        refreshSubtitle();
        if (this.deptList != null && !this.deptList.isEmpty()) {
            personList.setSelectedGroup(1);
        } else {
            personList.setSelectedGroup(0);
        }
    }

    /**
     * Opens BuildDeptActivity under the current department, passing newTeamDept only when it is 2.
     */
    protected void openBuildDept() {
        Intent intent = new Intent(activity, BuildDeptActivity.class);
        if (dept != null) {
            intent.putExtra("pid", dept.getId());
        }
        if (newTeamDept == 2) {
            intent.putExtra("newTeamDept", newTeamDept);
        }
        startActivity(intent);
    }

    private void openGroupPickerFromPopup() {
        openMemberSelect();
    }

    /**
     * Opens the member picker in team scope for persons only, in add-member mode, with an empty
     * selection. The group's existing members travel through ContactSelectionHolder rather than
     * the bundle.
     */
    protected void openMemberSelect() {
        Intent intent = new Intent(activity, ContactSelectFragment.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        bundle.remove("dept");
        bundle.putInt(ExtraConstants.EXTRA_FROM3, ExtraConstants.FROM_MY_TEAM);
        bundle.putInt("newTeamDept", 2);
        if (dept != null) {
            bundle.putString("pid", dept.getId());
        }
        bundle.putString("from", "addGroupMember");
        bundle.putInt(ExtraConstants.EXTRA_FROM, ExtraConstants.MODE_ADD_MEMBER);
        bundle.putBoolean("onlyChoicePerson", true);
        bundle.putParcelableArrayList("selectedItems", new ArrayList<>());
        ContactSelectionHolder.setPersons(sDeptPersons);
        intent.putExtras(bundle);
        startFragment(intent);
    }

    /**
     * Loads flower data once per app state. A change with code 2 redraws the adapter.
     */
    private void registerFlowerListener() {
        FlowerManager mgr = FlowerManager.getInstance();
        if (!mgr.isLoaded(activity)) {
            mgr.load(getActivity(), new FlowerManager.Callback() {
                @Override
                public void onFlowerChanged(int code) {
                    if (code == 2) {
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFlowerCleared() {

                }
            });
        }
    }

    /**
     * When non-empty, fid-scoped URLs and root-department queries are used.
     */
    protected String fidMu = "";
    protected int fromNote = 0;
    protected int fromNotice = 0;
    protected int fromType = 0;

    /**
     * 查找部门内的成员
     *
     * @param retryOnEmpty
     */
    protected void loadAsync(final boolean retryOnEmpty) {
        // Rebuilds the root view on a background thread. Root departments are read from the store,
        // honouring fidMu and team scope. Local chat unread counts are attached, and circle ids
        // are collected for a server unread fetch. The person groups built there are then shown on
        // the main thread, or the empty state is shown.
        new AsyncTask<Void, Void, List<ContactPersonGroup>>() {
            private List<ContactPersonInfo> persons;

            @Override
            protected void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
                loadIcon.setVisibility(View.GONE);
            }

            @Override
            protected List<ContactPersonGroup> doInBackground(Void... params) {
                return buildGroups(params);
            }

            @Override
            protected void onPostExecute(List<ContactPersonGroup> groups) {
                displayGroups(groups);
            }

            protected List<ContactPersonGroup> buildGroups(Void... params) {
                if (showDeptList) {
                    if (!TextUtils.isEmpty(fidMu)) {
                        deptList = deptDb.getRootDepts(sourceType != ExtraConstants.FROM_MY_TEAM, fidMu);
                    } else {
                        deptList = deptDb.getRootDepts(sourceType != ExtraConstants.FROM_MY_TEAM);
                    }
                }
                if (deptList != null && deptList.size() > 0) {
                    StringBuffer stringBuffer = new StringBuffer();
                    for (int i = 0; i < deptList.size(); i++) {
                        if (deptList.get(i).getDeptConfig() != null) {
                            String chatGroupId = deptList.get(i).getDeptConfig().getChatgroupid();
                            if (!TextUtils.isEmpty(chatGroupId)) {
                                // Only positive counts are written, so a department keeps its
                                // previous count when the local conversation has none.
                                int localUnreadCount = getUnreadCount(chatGroupId);
                                if (localUnreadCount > 0) {
                                    deptList.get(i).setChatUnreadCount(localUnreadCount);
                                }
                            }
                            String circleId = deptList.get(i).getDeptConfig().getCircleid();
                            if (!TextUtils.isEmpty(circleId)) {
                                stringBuffer.append(circleId + ",");
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(stringBuffer.toString())) {
                        // The trailing comma is trimmed, so "a,b," becomes "a,b". Message 4 then
                        // starts the unread fetch on the main thread.
                        String circleids = stringBuffer.substring(0, stringBuffer.length() - 1);
                        if (!TextUtils.isEmpty(circleids)) {
                            Message message = new Message();
                            message.what = 4;
                            message.obj = circleids;
                            handler.sendMessage(message);
                        }
                    }
                }

                if (sourceType == ExtraConstants.FROM_MY_TEAM && sourceType != ExtraConstants.FROM_MY_TEAM) {
                    persons = personDb.getAllPersons(sourceType != ExtraConstants.FROM_MY_TEAM);
                    if (persons == null || persons.isEmpty()) {
                        return null;
                    }
                } else {
                    persons = new ArrayList<>();
                }

                for (ContactPersonInfo person : persons) {
                    person.setShowType(1);
                    if (sourceType == ExtraConstants.FROM_MY_TEAM) {
                        person.setCanDel(false);
                    }
                }
                if (sortType != 0) {
                    // Sorted modes order persons by flower data before grouping. Letter mode
                    // leaves the order to the grouping helper.
                    Collections.sort(persons, flowerComparator);
                }

                return ContactGroupHelper.getInstance().group(persons, sortType == 0);
            }

            protected void displayGroups(List<ContactPersonGroup> groups) {
                // The task can finish after the screen is gone.
                if (ActivityUtils.isDestroyed(getContext())) {
                    return;
                }
                if ((persons == null || persons.isEmpty())
                        && (deptList == null || deptList.isEmpty())) {
                    // The first empty result starts one contact sync and records loadFailed, so
                    // the sync's own rebuild will show the empty state instead of syncing again.
                    if (!retryOnEmpty) {
                        loadPersonsFromContacts();
                        loadFailed = true;
                        return;
                    }
                    setEmptyVisible(true);
                    if (sourceType == ExtraConstants.FROM_MY_TEAM) {
                        arrowView.setVisibility(View.VISIBLE);
                    } else {
                        arrowView.setVisibility(View.GONE);
                    }
                    showGroups(new ArrayList<ContactPersonGroup>(), new ArrayList<ContactPersonInfo>());
                    tvNoDataTip.setText("亲，没有部门");
                    // The no-department tip stays hidden while a refresh-launched sync in mode 1
                    // may still fill the list.
                    if (refreshArg && currentMode == 1) {
                        tvNoDataTip.setVisibility(View.GONE);
                    } else {
                        tvNoDataTip.setVisibility(View.VISIBLE);
                    }
                    onDeptsLoaded(deptList);
                } else {
                    loadFlowerData(persons);
                    showGroups(groups, persons);
                    if (sourceType == ExtraConstants.FROM_MY_TEAM && newTeamDept == 2) {
                        setEmptyVisible(true);
                    } else {
                        setEmptyVisible(false);
                    }
                    onDeptsLoaded(deptList);
                    dataLoaded = true;
                }

                // The right-hand button is decided last: a new team department shows it only with
                // newJsp 1. Otherwise it shows when persons exist, in team scope, for fromNote 5,
                // for fromNotice 1, or with newJsp 1, and is hidden in every other case.
                if (sourceType == ExtraConstants.FROM_MY_TEAM && newTeamDept == 2) {
                    if (newJsp == 1) {
                        rightButton.setVisibility(View.VISIBLE);
                    }
                } else if ((persons != null && !persons.isEmpty())
                        || sourceType == ExtraConstants.FROM_MY_TEAM
                        || fromNote == 5
                        || fromNotice == 1) {
                    rightButton.setVisibility(View.VISIBLE);
                } else if (newJsp == 1) {
                    rightButton.setVisibility(View.VISIBLE);
                } else {
                    rightButton.setVisibility(View.GONE);
                }
                progressBar.setVisibility(View.GONE);
            }
        }.execute();
    }

    /**
     * Renders the adapter's current person list again. It runs after a sort change and after
     * flower data has been attached.
     */
    private void refreshSubtitle() {
        showPersons(personList.getList_person());
    }

    /**
     * Handles the team creator. While sorted, selfInfo is inserted into the list at most once and
     * the extra row is cleared. In letter mode selfInfo is removed from the list and shown as the
     * extra row, with its department and no description. The persons list is changed in place,
     * then sorted and grouped. Search results are not grouped by letter.
     */
    protected void showPersons(List<ContactPersonInfo> persons) {
        if (sortType != 0 &&
                selfInfo != null && sourceType == ExtraConstants.FROM_MY_TEAM) {
            boolean selfInList = false;
            for (int i = 0; i < persons.size(); i++) {
                if (selfInfo.getPuid().equals(persons.get(i).getPuid())) {
                    selfInList = true;
                }
            }
            if (!selfInList && selfPadding <= 0) {
                persons.add(selfInfo);
                selfPadding++;
            }
            adapter.setExtraPerson((ContactPersonInfo) null);
        } else if (selfInfo != null && sourceType == ExtraConstants.FROM_MY_TEAM) {
            selfPadding = 0;
            boolean selfInList = false;
            for (int i = 0; i < persons.size(); i++) {
                if (selfInfo.getPuid().equals(persons.get(i).getPuid())) {
                    selfInList = true;
                }
            }
            if (selfInList) {
                if (null != selfInfo) {
                    persons.remove(selfInfo);
                }
            }
            selfInfo.setDept(selfDeptName);
            selfInfo.setShowDesc("");
            adapter.setExtraPerson(selfInfo);
        }
        if (sortType != 0) {
            Collections.sort(persons, flowerComparator);
        }
        if (!TextUtils.isEmpty(searchKeyword) && currentMode == 4) {
            showGroups(ContactGroupHelper.getInstance().group(persons, false), persons);
        } else {
            showGroups(ContactGroupHelper.getInstance().group(persons, sortType == 0), persons);
        }
    }

    /**
     * Users without rights bit 0x02 get every department's usercount set to -1 outside team scope.
     * Rights 5 (binary 101) lack the bit and rights 6 (110) have it. With fromNote 5, any
     * department without children sets adapter level 1.
     */
    protected void showGroups(List<ContactPersonGroup> groups, List<ContactPersonInfo> persons) {
        if (deptList != null) {
            boolean canDept = false;
            if (sourceType != ExtraConstants.FROM_MY_TEAM) {
                if ((LoginManager.getInstance(activity).getCurrentUser().getRights() & 0x02) == 0x02) {
                    canDept = true;
                }
                if (!canDept) {
                    for (ContactsDepartmentInfo dept : deptList) {
                        dept.setUsercount(-1);
                    }
                }
            }
            if (deptList != null && deptList.size() > 0 && fromNote == 5) {
                for (int n = 0; n < deptList.size(); n++) {
                    childDepts = deptDb.getChildren(deptList.get(n).getId());
                    if (childDepts != null && childDepts.size() == 0) {
                        adapter.setLevel(1);
                    }
                }
            }
        }
        adapter.setDepartments(deptList);

        // In a sorted mode, nothing is shown until flowerData arrives, and the progress bar stays
        // up. loadFlowers then renders the list again.
        if (sortType == 0) {
            personList.setGroupByLetter(true);
            if (groups != null) {
                fillDeptItems(persons);
                personList.setList_group(groups);
                personList.notifyDataChanged();
            }
        } else {
            if (groups == null) {
                return;
            }
            if (flowerData.isEmpty()) {
                // 加载flowerData
                progressBar.setVisibility(View.VISIBLE);
                return;
            }
            personList.setGroupByLetter(false);
            fillDeptItems(persons);
            personList.setList_group(groups);
            personList.notifyDataChanged();
            if (newTeamDept == 2) {
                personList.onLoadMoreComplete();
            } else {
                personList.setLoadComplete(true, null);
            }
        }
    }

    /**
     * Ranks start at 1, so the first person in the list is shown as first place.
     */
    private void fillDeptItems(List<ContactPersonInfo> persons) {
        for (int i = 0, size = persons.size(); i < size; i++) {
            ContactPersonInfo person = persons.get(i);
            setDescription(i + 1, person);
        }
    }

    /**
     * 0 means letter grouping. Values 1 to 5 pick the flower metric used by flowerComparator and
     * setDescription.
     */
    private List<FriendFlowerData> flowerData = new ArrayList<>();//花神 排序列表数据
    protected int sortType = 0;
    private Handler delayHandler = new Handler();

    private void loadFlowers() {
        final List<ContactPersonInfo> persons = personList.getList_person() == null ? null
                : new ArrayList<>(personList.getList_person());
        // This adds the creator to a copy of the adapter's list, so flower data is attached to
        // them too.
        if (selfInfo != null) persons.add(selfInfo);
        // Attaches flower data in the background to persons that lack it, working on a copy of the
        // adapter's list. The main thread then hides the progress bar and renders the list again.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return loadInBackground(params);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                onFlowersLoaded(aVoid);
            }

            protected Void loadInBackground(Void... params) {
                try {
                    if (persons != null) {
                        for (ContactPersonInfo person : persons) {
                            if (person.getUserFlowerData() == null) {
                                attachFlower(person);
                            }
                        }
                    }
                } catch (ConcurrentModificationException e) {
                }
                return null;
            }

            protected void onFlowersLoaded(Void result) {
                progressBar.setVisibility(View.GONE);
                refreshSubtitle();
            }
        }.executeOnExecutor(sThreadExecutor);
    }

    /**
     * Scans a snapshot of flowerData for the first entry whose uid matches, so a concurrent clear
     * cannot disturb the iteration. Entries without a uid are skipped.
     */
    private void attachFlower(ContactPersonInfo person) throws ConcurrentModificationException {
        List<FriendFlowerData> dataList = new ArrayList<>(flowerData);
        for (int i = 0, len = dataList.size(); i < len; i++) {
            FriendFlowerData data = dataList.get(i);
            if (data != null && !TextUtils.isEmpty(data.getUid())) {
                if (data.getUid().equals(person.getUid())) {
                    person.setUserFlowerData(data.getCount());
                    break;
                }
            }
        }
    }

    /**
     * Builds the rank text for sorted modes. For index 3, sort 4 and 12 collections the text is
     * "第3名，收藏数：12". Missing flower data counts as 0, and letter mode clears the description.
     */
    private void setDescription(int index, ContactPersonInfo person) {
        if (sortType == 0) {
            person.setShowDesc(null);
            return;
        }
        String desc = String.format("第%d名，", index);
        UserFlowerData flowerData = person.getUserFlowerData();
        if (sortType == 1) {
            desc += "被收藏量：" + (flowerData == null ? 0 : flowerData.getMySpecialsSubCount());
        } else if (sortType == 2) {
            desc += getString(R.string.message_contacts) + (flowerData == null ? 0 : flowerData.getPv());
        } else if (sortType == 3) {
            desc += "笔记数：" + (flowerData == null ? 0 : flowerData.getNote_topic_count());
        } else if (sortType == 4) {
            desc += "收藏数：" + (flowerData == null ? 0 : flowerData.getSubCount());
        } else if (sortType == 5) {
            desc += "阅读时长：" + (flowerData == null ? 0 : formatDuration(flowerData.getReadDuration()));
        }
        person.setShowDesc(desc);
    }

    /**
     * Splits a count into hours and minutes by 60: 125 gives "2小时5分钟", 120 gives "2小时", 45 gives
     * "45分钟", and 0 gives "0分钟".
     */
    private String formatDuration(int readDuration) {
        String duration = "";
        int hours = readDuration / 60;
        int minutes = readDuration % 60;
        if (hours > 0) {
            duration += hours + "小时";
            if (minutes > 0) duration += minutes + "分钟";
        } else {
            duration += minutes + "分钟";
        }
        return duration;
    }

    /**
     * Sorts in descending order of the active metric, and persons without flower data go last.
     * With pv values 10 and 30, the person with 30 comes first. Sort 1 returns only the sign; the
     * other sorts return the raw difference.
     */
    private Comparator<ContactPersonInfo> flowerComparator = new Comparator<ContactPersonInfo>() {

        @Override
        public int compare(ContactPersonInfo lhs, ContactPersonInfo rhs) {
            return compareFlowers(lhs, rhs);
        }

        public int compareFlowers(ContactPersonInfo lhs, ContactPersonInfo rhs) {
            UserFlowerData one = lhs.getUserFlowerData();
            UserFlowerData another = rhs.getUserFlowerData();
            if (one == null) return another == null ? 0 : 1;
            if (another == null) return -1;
            if (sortType == 1) {
                return another.getMySpecialsSubCount() - one.getMySpecialsSubCount() == 0 ? 0 : another.getMySpecialsSubCount() - one.getMySpecialsSubCount() > 0 ? 1 : -1;
            } else if (sortType == 2) {
                return another.getPv() - one.getPv();
            } else if (sortType == 3) {
                return another.getNote_topic_count() - one.getNote_topic_count();
            } else if (sortType == 4) {
                return another.getSubCount() - one.getSubCount();
            } else if (sortType == 5) {
                return another.getReadDuration() - one.getReadDuration();
            }
            return 0;
        }
    };

    @Override
    public void onDestroy() {
        // Stops pending user-info requests so their callbacks do not redraw after destruction.
        userDataLoader.cancel();
        super.onDestroy();
    }

    /**
     * Reads the unread count of the local group-chat conversation. A missing conversation counts
     * as 0.
     */
    private int getUnreadCount(String username) {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(username, EMConversation.EMConversationType.GroupChat);
        if (conversation != null) {
            return conversation.getUnreadMsgCount();
        }
        return 0;
    }

    /**
     * Shows the progress bar and restarts the unread loader for the comma-joined circle ids.
     */
    private void loadCircleUnread(String circleId) {
        loaderManager.destroyLoader(LOADER_CIRCLE_UNREAD);
        progressBar.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();
        String url = ApiUrls.getCircleUnreadUrl(activity, circleId);
        args.putString("url", url);
        loaderManager.initLoader(LOADER_CIRCLE_UNREAD, args, new CircleUnreadLoaderCallback(circleId));
    }

    /**
     * Handles the one-click group result. On result 1 with a circle id, it sets the static change
     * flags so onResume reloads, then opens the new group. Any other result or an empty response
     * toasts a failure. JSON errors are only logged.
     */
    private class CreateGroupLoaderCallback implements LoaderManager.LoaderCallbacks<TData<String>> {

        private ContactsDepartmentInfo dept;

        public CreateGroupLoaderCallback(ContactsDepartmentInfo dept) {
            this.dept = dept;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            return new DepDataLoader<>(activity, args, String.class, false);
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            onGroupCreated(loader, data);
        }

        public void onGroupCreated(Loader<TData<String>> loader, TData<String> data) {

            // The loader is destroyed as soon as it delivers, so a configuration change does not
            // deliver the same result twice.
            loaderManager.destroyLoader(loader.getId());
            progressBar.setVisibility(View.GONE);

            String json = data.getJson();
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.optInt("result", 0) == 1) {
                        JSONObject msgObj = jsonObject.getJSONObject("msg");
                        String circleId = msgObj.optString("circleid", "");
                        if (!TextUtils.isEmpty(circleId)) {
                            BuildDeptActivity.deptChanged = true;
                            BuildPersonActivity.personAdded = true;
                            Group group = new Group();
                            group.setId(circleId);
                            AppLauncher.openGroup(activity, circleId, "", "");
                        }
                    } else {
                        ToastUtils2.showToast(activity, "一键小组失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils2.showToast(activity, "一键小组失败");
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }
    }

    /**
     * Reads data.circle as a map from circle id to count. Each count is stored on every department
     * in deptList whose config has that circle id, and the adapter is then redrawn.
     */
    private class CircleUnreadLoaderCallback implements LoaderManager.LoaderCallbacks<TData<Object>> {

        private String circleId;

        public CircleUnreadLoaderCallback(String circleId) {
            this.circleId = circleId;
        }

        @Override
        public Loader<TData<Object>> onCreateLoader(int id, Bundle args) {
            return new DepDataLoader<>(activity, args, String.class, false);
        }

        @Override
        public void onLoadFinished(Loader<TData<Object>> loader, TData<Object> data) {
            onCircleCountLoaded(loader, data);
        }

        public void onCircleCountLoaded(Loader<TData<Object>> loader, TData<Object> data) {

            loaderManager.destroyLoader(loader.getId());
            progressBar.setVisibility(View.GONE);

            String json = data.getJson();
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.optInt("result", 0) == 1) {
                        JSONObject objData = jsonObject.optJSONObject("data");
                        if (objData != null) {
                            JSONObject circleObj = objData.optJSONObject("circle");
                            if (circleObj != null) {
                                Iterator<?> it = circleObj.keys();
                                while (it.hasNext()) {
                                    String key = (String) it.next();
                                    int count = circleObj.getInt(key);
                                    if (deptList != null && deptList.size() > 0) {
                                        for (int n = 0; n < deptList.size(); n++) {
                                            if (deptList.get(n).getDeptConfig() != null && (key + "").equals(deptList.get(n).getDeptConfig().getCircleid())) {
                                                deptList.get(n).setGroupUnreadCount(count);
                                            }
                                        }
                                    }
                                }
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<Object>> loader) {

        }
    }

    /**
     * Serves the search loader id only and returns null for any other id. Each page result is
     * appended through appendSearchResult.
     */
    private final class PersonListLoaderCallback implements LoaderManager.LoaderCallbacks<TDataList<ContactPersonInfo>> {
        @Override
        public Loader<TDataList<ContactPersonInfo>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_SEARCH_PERSONS) {
                return new DataListLoader<>(activity, args, ContactPersonInfo.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TDataList<ContactPersonInfo>> loader, TDataList<
                ContactPersonInfo> result) {
            onPersonsLoaded(loader, result);
        }

        @Override
        public void onLoaderReset(Loader<TDataList<ContactPersonInfo>> loader) {

        }

        /**
         * Paging rule: with a total of 45, pages of 20, 20 and 5 bring loadedPersons to 45 and
         * paging stops, with setLoadComplete posted 10 ms later. A failure appends an empty page
         * so existing results render again, then shows the server error or a fixed text.
         */
        public void onPersonsLoaded(Loader<TDataList<ContactPersonInfo>> loader, TDataList<ContactPersonInfo>
                result) {

            loaderManager.destroyLoader(LOADER_SEARCH_PERSONS);
            progressBar.setVisibility(View.GONE);
            personList.onLoadMoreComplete();
            personList.onRefreshComplete();
            if (result.getResult() == 1) {
                totalCount = result.getData().getAllCount();
                loadedPersons.isEmpty();
                appendSearchResult(result.getData().getList());
                if (loadedPersons.size() >= totalCount) {
                    personList.setHasMoreData(false);
                    new Handler().postDelayed(() -> personList.setLoadComplete(true, null), 10);
                } else {
                    personList.setHasMoreData(true);
                }
            } else {
                List<ContactPersonInfo> lists = new ArrayList<>();
                appendSearchResult(lists);
                String error = result.getErrorMsg();
                if (TextUtils.isEmpty(error)) {
                    error = "加载失败";
                }
                ToastUtils2.showToast(getActivity(), error);
            }
        }
    }
}

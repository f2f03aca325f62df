package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnoren.core.AppContextHolder;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.util.ContactSelectionHolder;
import com.elnoren.mobile.common.ExecutorProvider;
import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ContactsDepartmentInfo;
import com.elnoren.mobile.contacts.PersonGroup;
import com.elnoren.mobile.contacts.dao.ContactsDepartmentStore;
import com.elnoren.mobile.contacts.ui.ContactsPersonActivity;
import com.elnoren.mobile.contacts.ui.GroupMemberListFragment;
import com.elnoren.mobile.contacts.ui.PersonGroupContactsFragment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.AppLauncher;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.event.NoteCommitEvent;
import com.elnoren.mobile.note.sync.NoteSearcher;
import com.gartetor.task.DataListTask;
import com.gartetor.task.HttpTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtil;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.CircleImageView;
import com.gartetor.widget.SwipeListMode;
import com.gartetor.widget.SwipeListView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own buttons and option rows through onClick and to taps on the selected-target
 * rows through onItemClick.
 */
public class NoteEditFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /** 选择联系人的请求码 */
    private static final int REQUEST_PICK_CONTACTS = 9814;
    private static final int REQUEST_SAVE_NOTE = 9813;
    /**
     * Shared by every instance; both HTTP tasks here (loading users group members and creating the
     * users group) run on it.
     */
    private static Executor executor = ExecutorProvider.getExecutor();
    private TextView titleView;
    private Button leftButton;
    private Button saveButton;

    private View waitView;
    private TextView loadingText;

    private EditText nameEditText;
    private ImageView clearButton;
    private View headerView;
    private View openStatusView;
    private RadioGroup statusRadioGroup;
    private LinearLayout personalLayout, shareToFriendLayout, publicLayout, shareLayout;
    private ImageView nextIcon;
    private SwipeListView listView;

    /**
     * Upper bound enforced in the name field's afterTextChanged, which cuts longer text back to
     * this many characters.
     */
    private int maxNameLength = 16;
    /**
     * Replaced by a fresh random UUID each time saveNoteBook syncs a change.
     */
    private String requestId = "";
    private InputMethodManager inputMethodManager;

    /**
     * Notebook under edit, taken from the "noteBook" argument or created empty in onCreateView;
     * saveNoteBook mutates it in place before writing it to the store.
     */
    private NoteBook noteBook;
    /**
     * Non-null when editing a sub-notebook; its open state then overrides the notebook's, the
     * open-status section is hidden and no share targets are loaded.
     */
    private NoteBook parentNoteBook;

    private NoteBookDao noteBookManager;
    private ContactManager contactManager;

    private SelectedItemsAdapter adapter;
    private ContactsDepartmentStore departmentManager;

    private Handler handler = new Handler();
    private Activity activity;
    private String urlPrefix;
    private Bundle arguments;

    private int originalOpenedState; // 原始的笔记本开放状态
    /**
     * Read from the "openedState" argument; -1 means none was given, and a new notebook then
     * starts at 0.
     */
    private int openedState = -1; // 新的笔记本开放状态

    /**
     * Flattened display list built by refreshSelectedList in the order person groups, circle
     * groups, departments, persons; the adapter reads it directly, so it must only change on the
     * main thread followed by notifyDataSetChanged.
     */
    private List<Object> selectedItems = new ArrayList<Object>();
    /**
     * Typed lists saved by buildSelectionStrings; the option rows for open states other than 2
     * clear only selectedItems and leave these intact.
     */
    private List<PersonGroup> selectedPersonGroups = new ArrayList<PersonGroup>();
    private List<ContactPersonInfo> selectedPersons = new ArrayList<>();
    private List<Group> selectedGroups = new ArrayList<>();
    private List<ContactsDepartmentInfo> selectedDepartments = new ArrayList<>();

    /**
     * Comma-joined ids with no trailing comma, rebuilt by buildSelectionStrings before each save
     * and compared with the notebook's stored values to detect changes.
     */
    private String friendsGroupIds;
    private String circleGroupIds;
    private String deptIds;
    /**
     * Starts as the notebook's own users group id and is replaced by the id returned from
     * createUsersGroupAndSave, or set to "" when no persons are selected.
     */
    private String usersGroupId;

    private boolean hasSelectedItems = false;
    /**
     * Value of ExtraConstants.EXTRA_FROM; FROM_WAIT_COMMIT keeps the screen open behind a spinner
     * after a changed save.
     */
    private int entryMode;
    /**
     * True when a notebook was passed in; a sub-notebook copies its parent's sharing fields only
     * when it is new.
     */
    private boolean isExistingNoteBook = false;
    /**
     * Comma-joined display names of the share targets, built by buildSelectionStrings and stored
     * as the notebook's introduce text.
     */
    private String introduce = "";
    /**
     * The four flags record that share targets changed through the picker or a removal;
     * updateSaveButton uses them to enable Save when only targets changed, and confirmRemoveItem
     * resets them all once the list is empty.
     */
    private boolean personsChanged = false;
    private boolean groupsChanged = false;
    private boolean personGroupsChanged = false;
    private boolean departmentsChanged = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_notebook_edit, container, false);
        // Inflated without a parent because bindViews adds it to the list as a header row, so the
        // name field and open-state options scroll with the selected targets.
        headerView = inflater.inflate(R.layout.fragment_notebook_edit_header, null);
        arguments = getArguments();
        if (arguments != null) {
            // The argument keys are "noteBook", "pNoteBook", "openedState" and
            // ExtraConstants.EXTRA_FROM; any of them may be missing.
            noteBook = arguments.getParcelable("noteBook");
            parentNoteBook = arguments.getParcelable("pNoteBook");
            openedState = arguments.getInt("openedState", -1);
            entryMode = arguments.getInt(ExtraConstants.EXTRA_FROM);
        }
        // A new notebook starts with an empty name, so a first save with any non-empty name counts
        // as a change in saveNoteBook.
        if (noteBook == null) {
            noteBook = new NoteBook();
            noteBook.setName("");
            noteBook.setOpenedState(openedState == -1 ? 0 : openedState);
            hasSelectedItems = true;
        } else {
            isExistingNoteBook = true;
        }
        // Captured before bindViews may overwrite the open state with the parent's, and
        // updateSaveButton compares the checked option with this value.
        originalOpenedState = noteBook.getOpenedState();
        // Only a top-level notebook loads its own share targets; a sub-notebook takes them from
        // its parent when saved.
        if (parentNoteBook == null) {
            // 笔记本
            String friendsGroupIds = noteBook.getFriendsGroupIds();
            if (!TextUtils.isEmpty(friendsGroupIds)) {
                // For "a,,b" the split yields "a", "" and "b"; the empty entry is skipped, and ids
                // that the contact store cannot resolve are dropped.
                String[] groupIds = friendsGroupIds.split(",");

                for (String id : groupIds) {
                    if (!TextUtils.isEmpty(id)) {
                        // contactManager is set in onAttach, which runs before onCreateView.
                        PersonGroup group = contactManager.getPersonGroup(id);
                        if (group != null) {
                            selectedPersonGroups.add(group);
                        }
                    }
                }
            }
            if (!selectedPersonGroups.isEmpty()) {
                selectedItems.addAll(selectedPersonGroups);
            }
            // May resolve at once from the GroupManager cache or later in GroupLoadCallback after
            // a load.
            loadCircleGroups(noteBook.getCircleGroupIds());

            if (!TextUtils.isEmpty(noteBook.getDeptIds())) {
                loadDepartments();
            }

            // load user
            if (!TextUtils.isEmpty(noteBook.getUsersGroupId())) {
                // Asynchronous; the members replace selectedPersons when the request succeeds.
                loadMembers();
            }
        }
        // Keeps the stored users group id, so a save that never calls createUsersGroupAndSave
        // compares against the unchanged value.
        usersGroupId = noteBook.getUsersGroupId();

        // Runs after the synchronous seeding so that hasSelectedItems reflects what was loaded;
        // asynchronous loads that finish later reach the adapter through refreshSelectedList.
        bindViews(contentView);
        return contentView;
    }


    /**
     * Resolves each department id through the department store on the calling thread and drops ids
     * it cannot find; refreshSelectedList then rebuilds selectedItems from all four lists, with
     * the adapter and icon null checks covering the call from onCreateView.
     */
    private void loadDepartments() {
        String deptIds = noteBook.getDeptIds();
        if (!TextUtils.isEmpty(deptIds)) {
            String[] departmentIds = deptIds.split(",");
            for (String id : departmentIds) {
                if (!TextUtils.isEmpty(id)) {
                    ContactsDepartmentInfo info = departmentManager.getDepartment(id);
                    if (info != null) {
                        selectedDepartments.add(info);
                    }
                }
            }
        }
        if (!selectedDepartments.isEmpty()) {
            selectedItems.addAll(selectedDepartments);
        }
        refreshSelectedList();
    }


    private void loadMembers() {
        // Requests page 1 with page size 100, so at most the first 100 members are loaded;
        // createUsersGroupAndSave refuses more than 100 persons as well.
        String url = ApiUrls.getUsersGroupMembersUrl(activity, noteBook.getUsersGroupId(), 1, 100);
        DataListTask<ContactPersonInfo> httpTask = new DataListTask<>(activity, url, ContactPersonInfo.class,
                new TaskCallback() {
                    @Override
                    public void onPreExecute() {
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onPostExecute(Object data) {
                        // The response may arrive after the user has left, so views are not
                        // touched once the activity is finishing.
                        if (ActivityUtils.isFinished(activity)) {
                            return;
                        }
                        TDataList<ContactPersonInfo> result = (TDataList<ContactPersonInfo>) data;
                        // Result 1 means success and the member list replaces the persons
                        // wholesale; on any other result the old list stays, but the display is
                        // refreshed either way.
                        if (result.getResult() == 1) {
                            selectedPersons.clear();
                            selectedPersons.addAll(result.getData().getList());
                        }
                        refreshSelectedList();
                    }
                });
        httpTask.executeOnExecutor(executor);
    }


    /**
     * Resolves circle group ids through GroupManager; with an empty cache it starts a load and
     * resolves the ids in GroupLoadCallback, otherwise it resolves them at once and refreshes.
     */
    public void loadCircleGroups(String circleGroupIds) {
        if (TextUtils.isEmpty(circleGroupIds)) {
            return;
        }
        String[] ids = circleGroupIds.split(",");
        if (GroupManager.getInstance(activity).getGroups().isEmpty()) {
            GroupManager.getInstance(activity).loadGroups(activity, new GroupLoadCallback(ids));
        } else {
            for (String id : ids) {
                if (!TextUtils.isEmpty(id)) {
                    Group group = GroupManager.getInstance(activity).getGroup(id);
                    // The looked-up group is added as returned; buildSelectionStrings skips null
                    // entries when building the id string.
                    selectedGroups.add(group);
                }
            }
            refreshSelectedList();
        }

    }


    /**
     * Carries the ids from loadCircleGroups until GroupManager finishes loading.
     */
    class GroupLoadCallback implements GroupManager.LoadCallback {


        String ids[];

        public GroupLoadCallback(String[] ids) {
            this.ids = ids;
        }

        @Override
        public void onGroupsLoaded(boolean isCloud, String message) {
            // Only a cloud load resolves the ids; any other load and a cancelled load leave
            // selectedGroups unchanged.
            if (isCloud) {
                for (String id : ids) {
                    if (!TextUtils.isEmpty(id)) {
                        Group group = GroupManager.getInstance(activity).getGroup(id);
                        selectedGroups.add(group);
                    }
                }
                refreshSelectedList();
            }
        }

        @Override
        public void onGroupsLoadCancelled() {

        }
    }


    /**
     * Rebuilds selectedItems from scratch so that additions from async loads, the picker and
     * removals never duplicate rows; the adapter and icon checks matter because this runs from
     * onCreateView before bindViews has created them.
     */
    private void refreshSelectedList() {
        selectedItems.clear();
        if (selectedPersonGroups != null && !selectedPersonGroups.isEmpty()) {
            selectedItems.addAll(selectedPersonGroups);
        }

        if (selectedGroups != null && !selectedGroups.isEmpty()) {
            selectedItems.addAll(selectedGroups);
        }
        if (selectedDepartments != null && !selectedDepartments.isEmpty()) {
            selectedItems.addAll(selectedDepartments);
        }
        if (selectedPersons != null && !selectedPersons.isEmpty()) {
            selectedItems.addAll(selectedPersons);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (nextIcon != null) {
            // The down icon shows that targets are listed below; the right arrow shows that the
            // list is empty.
            if (!selectedItems.isEmpty()) {
                nextIcon.setImageResource(R.drawable.ic_down);
            } else {
                nextIcon.setImageResource(R.drawable.ic_group_info_right_arrow);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so NoteCommitEvent is handled only while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept because callbacks here use it after async work, where getActivity() could already
        // be null.
        this.activity = activity;
        contactManager = ContactManager.getInstance(activity);
        noteBookManager = NoteBookDao.getInstance(activity);
        departmentManager = ContactsDepartmentStore.getInstance(activity);
        urlPrefix = ApiUrls.getUrlPrefix(getContext());
        // Fetched from the application context; hideKeyboard uses it with the name field's window
        // token.
        inputMethodManager = ((InputMethodManager) this.activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE));
    }

    @Subscribe
    public void onNoteCommitFinish(final NoteCommitEvent event) {
        // EventBus delivers on the posting thread by default, so the view work is posted to the
        // handler created with the fragment.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Hides the spinner shown by saveNoteBook for the wait-commit entry, then closes
                // on success or shows the no-network toast.
                waitView.setVisibility(View.GONE);
                if (event.isSuccess()) {
                    activity.finish();
                } else {
                    ToastUtils2.show(activity, R.string.message_no_network);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void bindViews(View contentView) {
        this.titleView = (TextView) contentView.findViewById(R.id.tvTitle);
        // A notebook with a cid already exists remotely and gets the edit title; otherwise the
        // new-folder title is used.
        if (noteBook != null && !TextUtils.isEmpty(noteBook.getCid())) {
            titleView.setText(getString(R.string.note_Edit));
        } else {
            titleView.setText(getString(R.string.menu_group_list_new_folder));
        }

        nameEditText = (EditText) headerView.findViewById(R.id.editName);
        nameEditText.setFocusable(true);
        nameEditText.setFocusableInTouchMode(true);
        // Focus goes to the name field so the user can type at once.
        nameEditText.requestFocus();

        clearButton = (ImageView) headerView.findViewById(R.id.iv_delete);
        clearButton.setOnClickListener(this);


        leftButton = (Button) contentView.findViewById(R.id.btnLeft);
        leftButton.setTextSize(16);
        leftButton.setTextColor(getResources().getColor(R.color.account_gray));
        leftButton.setOnClickListener(this);

        saveButton = (Button) contentView.findViewById(R.id.btnRight);
        saveButton.setText(getString(R.string.note_Save));
        saveButton.setTextSize(16);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(this);

        waitView = contentView.findViewById(R.id.pbWait);
        waitView.setVisibility(View.GONE);
        loadingText = (TextView) contentView.findViewById(R.id.tvLoading);
        loadingText.setText("正在保存..");

        openStatusView = headerView.findViewById(R.id.vgOpenStatus);
        statusRadioGroup = (RadioGroup) headerView.findViewById(R.id.rg_status);
        personalLayout = (LinearLayout) headerView.findViewById(R.id.ll_personnal);
        shareToFriendLayout = (LinearLayout) headerView.findViewById(R.id.ll_shareToFriend);
        publicLayout = (LinearLayout) headerView.findViewById(R.id.ll_public);
        shareLayout = (LinearLayout) headerView.findViewById(R.id.ll_share);
        nextIcon = (ImageView) headerView.findViewById(R.id.icon_next);

        listView = (SwipeListView) contentView.findViewById(R.id.lv);
        // The list only shows the current selection, so paging and swipe actions are turned off.
        listView.removeFooter();
        listView.setHasMoreData(false);
        listView.setMode(SwipeListMode.NORMAL);
        // Added with null data, so getItemAtPosition returns null for the header and onItemClick
        // ignores taps on it.
        listView.addHeaderView(headerView, null, true);
        listView.setItemsCanFocus(true);
        adapter = new SelectedItemsAdapter();
        listView.setAdapter(adapter);

        personalLayout.setOnClickListener(this);
        publicLayout.setOnClickListener(this);
        shareToFriendLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);

        if (!selectedItems.isEmpty()) {
            hasSelectedItems = true;
        } else {
            hasSelectedItems = false;
        }

        listView.setOnItemClickListener(this);
        // A sub-notebook always uses its parent's open state, and the options are hidden so it
        // cannot be changed here.
        if (parentNoteBook != null) {
            noteBook.setOpenedState(parentNoteBook.getOpenedState());
            openStatusView.setVisibility(View.GONE);
        }
        // Maps open state 0, 1, 2 and 3 to the personal, share-to-friend, share and public
        // buttons; any other value leaves nothing checked, which getSelectedOpenedState reads as
        // 0.
        if (noteBook.getOpenedState() == 0) {
            statusRadioGroup.check(R.id.rb_personnal_note);
        } else if (noteBook.getOpenedState() == 1) {
            statusRadioGroup.check(R.id.rb_shareToFriend_note);
        } else if (noteBook.getOpenedState() == 2) {
            statusRadioGroup.check(R.id.rb_share_note);
        } else if (noteBook.getOpenedState() == 3) {
            statusRadioGroup.check(R.id.rb_public_note);
        }

        // 处理editView文本改变
        nameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs before truncation, so the state is recomputed again when the cut text
                // re-enters this watcher.
                updateSaveButton();
                String name = s.toString().trim();
                //限制输入框字数
                if (s != null) {
                    String editable = s.toString();
                    // Pasting 20 characters sets the first 16, moves the cursor to the end and
                    // shows a toast; setText calls this watcher again with 16 characters, which
                    // passes the check, so it does not loop.
                    if (editable.length() > maxNameLength) {
                        nameEditText.setText(editable.substring(0, maxNameLength));
                        nameEditText.setSelection(maxNameLength);
                        ToastUtils2.show(activity, "最多16个字哦");
                    }
                }
                // The trimmed name decides the clear button, so a name of only spaces hides it.
                if (StringUtil.isEmpty(name)) {
                    clearButton.setVisibility(View.GONE);
                } else if (clearButton.getVisibility() == View.GONE) {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // Setting the stored name fires the watcher, which also sets the clear button and Save
        // state for the initial text.
        nameEditText.setText(noteBook.getName());
        nameEditText.setSelection(nameEditText.length());

        // Sets the Save state explicitly once all views exist.
        updateSaveButton();
    }


    /**
     * An empty name dims Save. With name and open state unchanged, Save is enabled unless share is
     * checked on a top-level notebook with no target change. With name or state changed, the same
     * share case dims Save when the name is unchanged or no targets are listed. For example,
     * switching an existing personal notebook named A to share without picking anyone keeps Save
     * dimmed, while renaming it to B with targets listed enables it. TextUtils.equals compares the
     * stored name with the field contents character by character.
     */
    private void updateSaveButton() {
        saveButton.setText(getString(R.string.note_Save));
        if (nameEditText.getText().length() > 0) {
            if (TextUtils.equals(noteBook.getName(), nameEditText.getText()) && originalOpenedState == getSelectedOpenedState()) {
                if (statusRadioGroup.getCheckedRadioButtonId() == R.id.rb_share_note) {
                    if (!personGroupsChanged && !groupsChanged && !personsChanged && !departmentsChanged && parentNoteBook == null) {
                        // Dimmed grey and not clickable; the button stays visible in every branch.
                        saveButton.setTextColor(Color.parseColor("#999999"));
                        saveButton.setVisibility(View.VISIBLE);
                        saveButton.setClickable(false);
                    } else {
                        saveButton.setTextColor(Color.parseColor("#0099FF"));
                        saveButton.setVisibility(View.VISIBLE);
                        saveButton.setClickable(true);
                    }
                } else {
                    saveButton.setTextColor(Color.parseColor("#0099FF"));
                    saveButton.setVisibility(View.VISIBLE);
                    saveButton.setClickable(true);
                }
            } else {
                if (statusRadioGroup.getCheckedRadioButtonId() == R.id.rb_share_note && !personGroupsChanged && !groupsChanged && !personsChanged && !departmentsChanged && parentNoteBook == null) {
                    if (TextUtils.equals(noteBook.getName(), nameEditText.getText()) || selectedItems.isEmpty()) {
                        saveButton.setTextColor(Color.parseColor("#999999"));
                        saveButton.setVisibility(View.VISIBLE);
                        saveButton.setClickable(false);
                    } else {
                        saveButton.setTextColor(Color.parseColor("#0099FF"));
                        saveButton.setVisibility(View.VISIBLE);
                        saveButton.setClickable(true);
                    }
                } else {
                    saveButton.setTextColor(Color.parseColor("#0099FF"));
                    saveButton.setVisibility(View.VISIBLE);
                    saveButton.setClickable(true);
                }
            }
        } else {
            saveButton.setTextColor(Color.parseColor("#999999"));
            saveButton.setVisibility(View.VISIBLE);
            saveButton.setClickable(false);
        }

    }

    @Override
    public void onClick(View v) {
        // Back hides the keyboard, reports RESULT_CANCELED and closes without saving.
        if (v.equals(leftButton)) {
            hideKeyboard();
            getActivity().setResult(Activity.RESULT_CANCELED);
            activity.finish();
        } else if (v.equals(saveButton)) {
            // A top-level notebook with a users group or selected persons must sync its persons to
            // the server group first, which createUsersGroupAndSave does before saveNoteBook; a
            // sub-notebook saves directly because it copies its parent's sharing.
            if (!TextUtils.isEmpty(noteBook.getUsersGroupId())) {
                if (parentNoteBook == null) {
                    createUsersGroupAndSave();
                } else {
                    saveNoteBook();
                }
            } else if (!selectedPersons.isEmpty()) {
                if (parentNoteBook == null) {
                    createUsersGroupAndSave();
                } else {
                    saveNoteBook();
                }
            } else {
                saveNoteBook();
            }
        } else if (v.equals(clearButton)) {
            nameEditText.setText("");
            nameEditText.setSelection(0);
        } else if (v.getId() == R.id.ll_personnal) {
            statusRadioGroup.check(R.id.rb_personnal_note);
            hideKeyboard();
            // Only the display list is cleared; the typed lists survive so choosing share again
            // can show them, and saveNoteBook blanks the sharing fields for any state other than
            // 2.
            selectedItems.clear();
            adapter.notifyDataSetChanged();
            nextIcon.setImageResource(R.drawable.ic_group_info_right_arrow);
            hasSelectedItems = false;
            updateSaveButton();
            clearOptionFocus();
        } else if (v.getId() == R.id.ll_public) {
            statusRadioGroup.check(R.id.rb_public_note);
            hideKeyboard();
            selectedItems.clear();
            adapter.notifyDataSetChanged();
            nextIcon.setImageResource(R.drawable.ic_group_info_right_arrow);
            hasSelectedItems = false;
            updateSaveButton();
            clearOptionFocus();
        } else if (v.getId() == R.id.ll_shareToFriend) {
            statusRadioGroup.check(R.id.rb_shareToFriend_note);
            hideKeyboard();
            nextIcon.setImageResource(R.drawable.ic_group_info_right_arrow);
            selectedItems.clear();
            adapter.notifyDataSetChanged();
            hasSelectedItems = false;
            updateSaveButton();
            clearOptionFocus();
        } else if (v.getId() == R.id.ll_share) {
            // Opens NoteSelectActivity with the current targets; the result comes back under
            // REQUEST_PICK_CONTACTS and is applied in onActivityResult.
            statusRadioGroup.check(R.id.rb_share_note);
            hideKeyboard();

            // 启动联系人选择的界面

            Bundle bundle = new Bundle();

            Intent intent = new Intent(activity, NoteSelectActivity.class);

            // The casts hold because the four fields are created as ArrayList instances.
            intent.putParcelableArrayListExtra("selectedGroupItems", (ArrayList<? extends Parcelable>) selectedGroups);
            intent.putParcelableArrayListExtra("selectPersonGroups", (ArrayList<? extends Parcelable>) selectedPersonGroups);
            intent.putParcelableArrayListExtra("selectedItems", (ArrayList<? extends Parcelable>) selectedPersons);
            intent.putParcelableArrayListExtra("selectedDeptItems", (ArrayList<? extends Parcelable>) selectedDepartments);
            intent.putExtra("usersGroupId", noteBook.getUsersGroupId());

            intent.putExtras(bundle);
            ActivityLauncher.startForResult(activity, intent, REQUEST_PICK_CONTACTS);
            // Restores the rows hidden by the other options right away, without waiting for the
            // picker result.
            refreshSelectedList();
            nextIcon.setImageResource(R.drawable.ic_down);
            hasSelectedItems = true;
            updateSaveButton();
            clearOptionFocus();
        }
    }

    private void clearOptionFocus() {
        statusRadioGroup.clearFocus();
        personalLayout.clearFocus();
        publicLayout.clearFocus();
        shareLayout.clearFocus();
        shareToFriendLayout.clearFocus();
    }

    /**
     * Returns 3 for public, 2 for share, 1 for share-to-friend and 0 for personal or for no
     * checked button, matching the mapping used in bindViews.
     */
    private int getSelectedOpenedState() {
        int checkedId = statusRadioGroup.getCheckedRadioButtonId();
        int openState = 0;
        if (checkedId == R.id.rb_public_note) {
            openState = 3;
        } else if (checkedId == R.id.rb_share_note) {
            openState = 2;
        } else if (checkedId == R.id.rb_shareToFriend_note) {
            openState = 1;
        } else {
            openState = 0; // 自己可见
        }
        return openState;
    }

    /**
     * Builds the id strings, validates the name, applies the name, state and sharing changes to
     * noteBook and, if anything changed, stores and syncs it. It then sets RESULT_OK and usually
     * closes the screen.
     */
    private void saveNoteBook() {
        // Must run first so that friendsGroupIds, circleGroupIds, deptIds and introduce reflect
        // the current typed lists.
        buildSelectionStrings();
        String name = nameEditText.getText().toString().trim();
        int openState = getSelectedOpenedState();
        if (StringUtil.isEmpty(name)) {
            ToastUtils2.show(activity, getString(R.string.note_noteisnotempty));
            return;
        } else if (TextUtils.equals(name, getString(R.string.comment_draftbox))) {
            ToastUtils2.show(activity, getString(R.string.note_noteisnotmore));
            return;
        }
        boolean isChanged = false;
        if (!name.equals(noteBook.getName())) {
            String pcid = parentNoteBook == null ? null : parentNoteBook.getCid();
            // A sibling under the same parent cid with the same name blocks the rename unless its
            // edit status is 2 or 4.
            NoteBook temp = noteBookManager.getNoteBookByName(pcid, name);
            if (temp != null && temp.getEditStatus() != 2 && temp.getEditStatus() != 4) {
                ToastUtils2.show(activity, getString(R.string.note_noteisnotmore));
                return;
            }
            noteBook.setPcid(pcid);
            noteBook.setName(name);
            isChanged = true;
        }
        if (parentNoteBook == null) {
            // 要上传开放的状态和分组信息
            if (noteBook.getOpenedState() != openState) {
                noteBook.setOpenedState(openState);
                isChanged = true;
            }
            if (openState == 2) {
                if (!TextUtils.equals(friendsGroupIds, noteBook.getFriendsGroupIds())) {
                    noteBook.setFriendsGroupIds(friendsGroupIds);
                    isChanged = true;
                }
                if (!TextUtils.equals(circleGroupIds, noteBook.getCircleGroupIds())) {
                    noteBook.setCircleGroupIds(circleGroupIds);
                    isChanged = true;
                }
                if (!TextUtils.equals(deptIds, noteBook.getDeptIds())) {
                    noteBook.setDeptIds(deptIds);
                    isChanged = true;
                }
                if (!TextUtils.equals(usersGroupId, noteBook.getUsersGroupId())) {
                    noteBook.setUsersGroupId(usersGroupId);
                    isChanged = true;
                }
                if (!TextUtils.equals(introduce, noteBook.getIntroduce())) {
                    noteBook.setIntroduce(introduce);
                    isChanged = true;
                }
                // Checked after the fields are copied: the share state needs at least one target,
                // so with no ids and no users group the save stops here with a toast.
                if (TextUtils.isEmpty(friendsGroupIds) && TextUtils.isEmpty(circleGroupIds) && TextUtils.isEmpty(deptIds) && TextUtils.isEmpty(noteBook.getUsersGroupId())
                        && openState == 2) {
                    ToastUtils2.show(activity, "请选择共享小组或者个人");
                    return;
                }
            } else {
                // The other states carry no targets, so all sharing fields are blanked; blanking
                // alone does not mark the notebook as changed.
                noteBook.setFriendsGroupIds("");
                noteBook.setCircleGroupIds("");
                noteBook.setDeptIds("");
                noteBook.setUsersGroupId("");
                noteBook.setIntroduce("");
            }
            noteBook.setLevel(1);
        } else {
            // Only a new sub-notebook copies its parent's state, targets and introduce and sits
            // one level deeper, for example level 2 under a level 1 parent; an existing one keeps
            // its stored values.
            if (!isExistingNoteBook) { // 子笔记本继承父笔记本的开放权限

                noteBook.setOpenedState(parentNoteBook.getOpenedState());
                noteBook.setFriendsGroupIds(parentNoteBook.getFriendsGroupIds());
                noteBook.setCircleGroupIds(parentNoteBook.getCircleGroupIds());
                noteBook.setUsersGroupId(parentNoteBook.getUsersGroupId());
                noteBook.setDeptIds(parentNoteBook.getDeptIds());
                noteBook.setIntroduce(parentNoteBook.getIntroduce());

                noteBook.setLevel(parentNoteBook.getLevel() + 1);
            }
        }

        // 通知服务端更新
        if (isChanged) {
            // Written to the local store before the sync, which looks the notebook up by cid.
            noteBookManager.updateNoteBook(noteBook);
            requestId = UUID.randomUUID()
                    .toString();
            NoteSearcher.getInstance(getActivity())
                    .syncNoteBook(noteBook.getCid(), new TaskCallback() {

                        @Override
                        public void onPostExecute(Object data) {
                            if (ActivityUtils.isFinished(activity)) {
                                return;
                            }
                            waitView.setVisibility(View.GONE);
                            if (data == null) {
                                return;
                            }
                            TData result = (TData) data;
                            // Result 1 closes the screen; a null result leaves it open without a
                            // message.
                            if (result.getResult() == 1) {
                                activity.finish();
                            } else {
                                ToastUtils2.show(activity, R.string.message_no_network);
                            }
                        }
                    });
        }
        // When opened from the wait-commit entry with a change to sync, the screen stays open
        // behind a spinner. It closes on a successful sync or on NoteCommitEvent. Every other case
        // closes at once with RESULT_OK.
        if (entryMode == ExtraConstants.FROM_WAIT_COMMIT && isChanged) {
            waitView.setVisibility(View.VISIBLE);
        }
        // Set on every path that reaches this point, including the wait-commit case that stays
        // open.
        getActivity().setResult(Activity.RESULT_OK);
        if (entryMode != ExtraConstants.FROM_WAIT_COMMIT || !isChanged) {
            getActivity().finish();
        }
    }

    /**
     * No persons clears the users group id and saves at once; more than 100 shows a toast and
     * saves nothing. Otherwise it posts the login puid, the existing users group id if any and the
     * person puids to the server, and on success saves with the returned usersGroupId.
     */
    public void createUsersGroupAndSave() {
        if (selectedPersons.isEmpty()) {
            usersGroupId = "";
            saveNoteBook();
        } else if (selectedPersons.size() > 100) {
            ToastUtils2.show(activity, "共享给个人人数超过限制，建议去创建分组");
        } else {
            String url = ApiUrls.getCreateUsersGroupUrl();
            String puid = LoginManager.getInstance(activity).getPuid2();

            List<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();
            valuePairs.add(new BasicNameValuePair("puid", puid));
            if (!TextUtils.isEmpty(noteBook.getUsersGroupId())) {
                valuePairs.add(new BasicNameValuePair("usersGroupId", noteBook.getUsersGroupId()));
            }

            StringBuilder personids = new StringBuilder();
            for (ContactPersonInfo info : selectedPersons) {
                if (!TextUtils.isEmpty(info.getPuid())) {
                    // Persons without a puid are skipped; two persons give "p1,p2," with a
                    // trailing comma.
                    personids.append(info.getPuid()).append(",");
                }
            }

            valuePairs.add(new BasicNameValuePair("puids", personids.toString()));

            HttpTask<String> httpTask = new HttpTask<String>(activity, url, valuePairs, String.class, new TaskCallback() {
                @Override
                public void onPreExecute() {
                    // The spinner stays up while the request runs and is hidden in onPostExecute
                    // whatever the outcome.
                    waitView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPostExecute(Object data) {
                    waitView.setVisibility(View.GONE);
                    if (data == null) {
                        return;
                    }

                    @SuppressWarnings("unchecked")
                    TData<String> result = (TData<String>) data;
                    // The data is a JSON string holding usersGroupId; an empty string becomes "",
                    // and saveNoteBook then stores it. A JSON parse failure is only logged and
                    // nothing is saved.
                    if (result.getResult() == 1 && result.getData() != null) {
                        result.getMsg();
                        if (!StringUtils2.isEmpty(result.getData())) {
                            try {
                                JSONObject jsonObject = new JSONObject(result.getData());
                                usersGroupId = jsonObject.optString("usersGroupId", "");
                                saveNoteBook();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        String errorMsg = result.getErrorMsg();
                        // The server's error message is shown when it has text; otherwise a
                        // generic retry message is shown.
                        if (StringUtils2.isBlank(errorMsg)) {
                            errorMsg = "抱歉，请稍后再试";
                        }
                        ToastUtils2.show(activity, errorMsg);
                    }
                }

            });
            httpTask.executeOnExecutor(executor);
        }
    }

    public void hideKeyboard() {
        // Uses the name field's window token, since that field is the one that takes focus in
        // bindViews.
        inputMethodManager.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the contact picker request is handled; a result for any other request code is
        // ignored.
        if (requestCode == REQUEST_PICK_CONTACTS) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // isFromGroup tells which kind of target the picker returned: 2 person groups, 1
                // circle groups, 3 persons, 4 departments; only that list is updated and the
                // others are kept.
                int isFromGroup = data.getIntExtra("isFromGroup", 0);
                if (isFromGroup == 2) {
                    ArrayList<PersonGroup> tmpPersonGroups = data.getParcelableArrayListExtra("selectPersonGroups");
                    if (tmpPersonGroups != null) {
                        // Person groups, circle groups and departments are replaced wholesale when
                        // the extra is present.
                        selectedPersonGroups.clear();
                        selectedPersonGroups.addAll(tmpPersonGroups);
                    }
                    personGroupsChanged = true;
                    refreshSelectedList();
                } else if (isFromGroup == 1) {
                    ArrayList<Group> tmpGroups = data.getParcelableArrayListExtra("selectedGroupItems");
                    if (tmpGroups != null) {
                        selectedGroups.clear();
                        selectedGroups.addAll(tmpGroups);
                    }
                    groupsChanged = true;
                    refreshSelectedList();
                } else if (isFromGroup == 3) {
                    ArrayList<ContactPersonInfo> contactPersonInfos = null;
                    if (data != null) {
                        contactPersonInfos = data.getParcelableArrayListExtra("selectedItems");
                    }

                    if (contactPersonInfos == null || contactPersonInfos.isEmpty()) {
                        // With no list in the extra, the picked persons come from
                        // ContactSelectionHolder.
                        contactPersonInfos = ContactSelectionHolder.getSelectedPersons(true);
                    }

                    personsChanged = true;

                    // Persons are merged rather than replaced: with [A, B] selected and [B, C]
                    // returned, B is dropped as a duplicate by puid and C is appended, giving [A,
                    // B, C].
                    if (selectedPersons.isEmpty()) {
                        if (contactPersonInfos != null && !contactPersonInfos.isEmpty()) {
                            if (contactPersonInfos != null) {
                                selectedPersons.clear();
                                selectedPersons.addAll(contactPersonInfos);
                            }
                        }
                    } else {
                        if (contactPersonInfos != null && !contactPersonInfos.isEmpty()) {
                            for (int i = 0; i < contactPersonInfos.size(); i++) {
                                ContactPersonInfo individualSelected = contactPersonInfos.get(i);
                                for (ContactPersonInfo individual : selectedPersons) {
                                    if (TextUtils.equals(individualSelected.getPuid(), individual.getPuid())) {
                                        // 如果有相同联系人，就去掉
                                        contactPersonInfos.remove(i);
                                        // Stepping back after removal keeps the next entry, which
                                        // has shifted into index i, from being skipped.
                                        i--;
                                        break;
                                    }
                                }
                            }
                        }
                        // 添加到已选择的联系人列表里
                        if (contactPersonInfos != null && !contactPersonInfos.isEmpty()) {
                            if (contactPersonInfos != null) {
                                selectedPersons.addAll(contactPersonInfos);
                            }
                        }
                    }

                    refreshSelectedList();
                } else if (isFromGroup == 4) {
                    ArrayList<ContactsDepartmentInfo> tempDepartments = data.getParcelableArrayListExtra("selectedDeptItems");
                    if (tempDepartments != null) {
                        selectedDepartments.clear();
                        selectedDepartments.addAll(tempDepartments);
                    }

                    departmentsChanged = true;
                    refreshSelectedList();
                }
                // Runs after any accepted picker result so the changed flag set above can enable
                // Save.
                updateSaveButton();
            } else {
                // A cancelled pick or a missing intent leaves all selections unchanged.
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Joins the ids of each typed list with commas, with no trailing comma, and collects the
     * display names of all targets into introduce. For example, person groups 3 and 7 give "3,7",
     * and one department plus a person named Ann gives a name string such as "Sales,Ann".
     */
    private void buildSelectionStrings() {
        StringBuilder groupIds = new StringBuilder();
        StringBuilder names = new StringBuilder();
        for (PersonGroup personGroup : selectedPersonGroups) {
            if (personGroup != null) {
                // Null entries are skipped, so an unresolved group from loadCircleGroups adds
                // nothing.
                groupIds.append("" + personGroup.getId()).append(",");
                names.append(personGroup.getName()).append(",");
            }
        }
        if (groupIds.length() > 0) {
            friendsGroupIds = groupIds.substring(0, groupIds.length() - 1);
        } else {
            friendsGroupIds = "";
        }

        groupIds = new StringBuilder();
        for (Group group : selectedGroups) {
            if (group != null) {
                groupIds.append("" + group.getId()).append(",");
                names.append(group.getName()).append(",");
            }

        }

        StringBuilder deptIds = new StringBuilder();
        for (ContactsDepartmentInfo department : selectedDepartments) {
            if (department != null) {
                deptIds.append("" + department.getId()).append(",");
                names.append(department.getName()).append(",");
            }

        }
        // At most 11 person names are added (indexes 0 to 10); person ids are not part of these
        // strings and travel through usersGroupId.
        int index = 0;
        for (ContactPersonInfo person : selectedPersons) {
            if (index > 10) {
                break;
            }
            if (person != null) {
                names.append(person.getShowName()).append(",");
            }
            index++;
        }
        if (groupIds.length() > 0) {
            circleGroupIds = groupIds.substring(0, groupIds.length() - 1);
        } else {
            circleGroupIds = "";
        }
        if (deptIds.length() > 0) {
            this.deptIds = deptIds.substring(0, deptIds.length() - 1);
        } else {
            this.deptIds = "";
        }

        if (names.length() > 0) {
            this.introduce = names.substring(0, names.length() - 1);
        } else {
            this.introduce = "";
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header row carries null data, so taps on the name and options area stop here.
        Object object = parent.getItemAtPosition(position);
        if (object == null) {
            return;
        }
        // Closes any row left swiped open before moving to another screen.
        listView.closeOpenedItems();
        if (object instanceof PersonGroup) {
            PersonGroup group = (PersonGroup) object;
            Bundle data = new Bundle();
            data.putParcelable("personGroup", group);
            data.putBoolean("isShowAll", false);
            Intent intent = new Intent(activity, PersonGroupContactsFragment.class);
            intent.putExtras(data);
            startFragment(intent);
        } else if (object instanceof Group) {
            Group group = (Group) object;
            openGroupContacts(group);
        } else if (object instanceof ContactPersonInfo) {
            ContactPersonInfo info = (ContactPersonInfo) object;
            Intent intent = new Intent(getContext(), LoginInfoActivity.class);
            intent.putExtra("puid", info.getPuid());
            activity.startActivity(intent);
        } else if (object instanceof ContactsDepartmentInfo) {
            ContactsDepartmentInfo info = (ContactsDepartmentInfo) object;
            Intent intent = new Intent(activity, ContactsPersonActivity.class);
            // Reuses the fragment's own arguments bundle and adds the department to it before
            // passing it on.
            Bundle data = getArguments();
            data.putParcelable("dept", info);
            intent.putExtras(data);
            activity.startActivity(intent);
        }
    }

    /**
     * Passes the fragment's arguments with the group id added and "kw" removed, and opens the
     * member list through ActivityLauncher.
     */
    private void openGroupContacts(Group group) {
        Intent intent = new Intent(activity, GroupMemberListFragment.class);
        Bundle args = getArguments();
        args.putString("groupId", group.getId());
        args.remove("kw");
        intent.putExtras(args);
        ActivityLauncher.start(activity, intent);
    }


    /**
     * Shows one row per entry of selectedItems, choosing the label and icon by the entry's type;
     * each row's trailing icon asks before removing that entry.
     */
    class SelectedItemsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return selectedItems == null ? 0 : selectedItems.size();
        }

        @Override
        public Object getItem(int position) {
            return selectedItems == null ? null : selectedItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are identified by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.fragment_notebook_edit_item, null);
            }
            View viewTopline = convertView.findViewById(R.id.viewTopline);
            // Only the first row shows the top divider.
            if (position == 0) {
                viewTopline.setVisibility(View.VISIBLE);
            } else {
                viewTopline.setVisibility(View.GONE);
            }
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            TextView tvType = (TextView) convertView.findViewById(R.id.tvType);

            View rl_icon = convertView.findViewById(R.id.rl_icon);
            rl_icon.setVisibility(View.VISIBLE);
            CircleImageView ivAvatar = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
            CircleImageView ga_avatar = (CircleImageView) convertView.findViewById(R.id.ga_avatar);

            final Object item = selectedItems.get(position);
            if (item instanceof PersonGroup) {
                PersonGroup group = (PersonGroup) item;
                tvType.setText("[" + getString(R.string.notebook_edit_persongroup) + "]");
                tv_name.setText(group.getName());
                ivAvatar.setVisibility(View.GONE);
                ga_avatar.setVisibility(View.VISIBLE);
                ga_avatar.setBackgroundResource(R.drawable.notebook_persongroup_icon);
            } else if (item instanceof Group) {
                Group group = (Group) item;
                tvType.setText("[" + getString(R.string.notebook_edit_group) + "]");
                tv_name.setText(group.getName());
                ivAvatar.setVisibility(View.GONE);
                ga_avatar.setVisibility(View.VISIBLE);
                ga_avatar.setBackgroundResource(0);
                ActivityUtils.loadImage(getContext(), group.getLogo(), ga_avatar, R.drawable.icon_user_head_portrait);
            } else if (item instanceof ContactPersonInfo) {
                ContactPersonInfo info = (ContactPersonInfo) item;
                tvType.setText("人");
                tv_name.setText(info.getName());
                ivAvatar.setVisibility(View.VISIBLE);
                ga_avatar.setVisibility(View.GONE);
                ActivityUtils.loadImage(getContext(), info.getPic(), ivAvatar, R.drawable.icon_user_head_portrait);
            } else if (item instanceof ContactsDepartmentInfo) {
                ContactsDepartmentInfo info = (ContactsDepartmentInfo) item;
                // Departments use the same label as person groups; custom departments (getCustom()
                // == 1) get the team icon and the others the department icon.
                tvType.setText("[" + getString(R.string.notebook_edit_persongroup) + "]");
                tv_name.setText(info.getName());
                ivAvatar.setVisibility(View.GONE);
                ga_avatar.setVisibility(View.VISIBLE);
                if (info.getCustom() == 1) {
                    ga_avatar.setBackgroundResource(R.drawable.ic_notebook_team);
                } else {
                    ga_avatar.setBackgroundResource(R.drawable.ic_notebook_department);
                }
            }

            View nextIcon = convertView.findViewById(R.id.icon_next);
            // The listener is set again on every bind, so a recycled view always removes the item
            // it currently shows.
            nextIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmRemoveItem(item);
                }
            });
            return convertView;
        }
    }

    public void openGroupDetail(Group group) {
        String cid = group.getId();
        // Returns without opening anything when the group has no id.
        if (TextUtils.isEmpty(cid)) {
            return;
        }
        AppLauncher.openGroup(getActivity(), cid + "", null, group.getName());
    }

    /**
     * 确认提示删除
     */
    public void confirmRemoveItem(final Object item) {
        // The positive button removes the item from the display list and from its typed list and
        // sets that type's changed flag; Cancel does nothing.
        ConfirmDialog dialog = new ConfirmDialog(activity).setMessage(AppContextHolder.getString(R.string.comment__delete_message))
                .setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing todo..
                    }

                }).setPositiveButton(getString(R.string.comment_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (item instanceof PersonGroup) {
                            selectedItems.remove(item);
                            selectedPersonGroups.remove(item);
                            personGroupsChanged = true;
                        } else if (item instanceof Group) {
                            selectedItems.remove(item);
                            selectedGroups.remove(item);
                            groupsChanged = true;
                        } else if (item instanceof ContactPersonInfo) {
                            selectedItems.remove(item);
                            selectedPersons.remove(item);
                            personsChanged = true;
                        } else if (item instanceof ContactsDepartmentInfo) {
                            selectedItems.remove(item);
                            selectedDepartments.remove(item);
                            departmentsChanged = true;
                        }
                        // When nothing is left selected, all flags are reset, so updateSaveButton
                        // judges the save by name and open state alone.
                        if (selectedItems.isEmpty()) {
                            personGroupsChanged = false;
                            groupsChanged = false;
                            personsChanged = false;
                            departmentsChanged = false;
                        }

                        // No rebuild is needed because the item was removed from both lists
                        // directly; the adapter just redraws.
                        adapter.notifyDataSetChanged();
                        updateSaveButton();
                    }


                });
        dialog.show();
    }
}

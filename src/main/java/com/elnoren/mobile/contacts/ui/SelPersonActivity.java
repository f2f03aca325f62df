/*
 * Lets the user assemble people, departments and groups to chat with or to add to a group.
 * onCreate reads a bit mask of entries to offer; for sources CODE_4 and CODE_5 it rebuilds the
 * mask with buildFlagMask. initViews then builds a ContactItemView for each enabled entry, and
 * clicking an entry launches a picker with the current selection. Pickers answer through
 * onActivityResult, which merges their lists by request code into the one SelPersonInfo that both
 * adapters read; refreshSelection then redraws. Confirm either returns that selection to the
 * caller or passes it to ChatCreator to create a group or add members to imGroupId.
 */
package com.elnoren.mobile.contacts.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppBaseActivity;
import com.elnoren.mobile.chat.manager.ChatCreator;
import com.elnoren.mobile.chat.ui.ChatPersonSelectActivity;
import com.elnoren.mobile.chat.ui.FaceToFaceCreateGroupNewActivity;
import com.elnoren.mobile.chat.util.ContactSelectionHolder;
import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.SelPersonInfo;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.widget.ContactItemView;
import com.elnoren.mobile.contacts.widget.SelectedPersonsView;
import com.elnoren.mobile.group.ui.AddGroupMemberActivity;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.notify.ui.SelGroupSearchProvider;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.ScreenUtil;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.SwipeListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * 发起聊天选择联系人界面
 */
public class SelPersonActivity extends AppBaseActivity implements View.OnClickListener {
    /**
     * Fields below are set once in initViews; the ContactItemView fields stay null unless their
     * flag is set, which is why onClick null-checks each one.
     */
    private TextView titleView;
    private View loadingProgress;
    private TextView loadingText;
    private Button leftButton;
    private ImageView addImage;
    private TextView inviteText;
    private ContactItemView allContactsItem;     // 全部联系人
    private ContactItemView organizationItem;    // 组织机构联系人
    private ContactItemView phoneContactsItem;   // 手机联系人
    private ContactItemView selectGroupItem;     // 从已有群组选择
    private ContactItemView myGroupsItem;        // 我的群组
    private ContactItemView groupChatItem;       // 复杂群聊
    private ContactItemView myFollowersItem;     // 关注我的
    private ContactItemView myFollowingItem;     // 我关注的
    private ContactItemView faceToFaceItem;         // 面对面建群
    private ContactItemView rootContactsItem;
    private Button confirmButton;
    private LinearLayout memberContainer;
    private View nameAndPhoneContainer;
    private LinearLayout hasMemberLayout;
    private EditText nameEdit;
    private EditText phoneOrEmailEdit;
    private Context activityContext;
    /**
     * Bit set of the FLAG_ constants that picks which entries initViews builds; 0 when the caller
     * passes no "showItem" extra, so nothing is optional is shown.
     */
    private int showItemFlags = 0;
    public static final int FLAG_SHOW_GROUPS =
            0x0001;     // 显示Tab GroupChat(可选择)
    /**
     * Aliases share a bit with the flag they name, so testing either alias tests the same bit.
     */
    public static final int FLAG_SHOW_GROUP_SELECT =
            FLAG_SHOW_GROUPS;
    public static final int FLAG_SHOW_ORGANIZATION =
            0x0002;     // 显示Tab Organization
    public static final int FLAG_SHOW_ORGANIZATION_CONTACTS =
            FLAG_SHOW_ORGANIZATION;
    public static final int FLAG_SHOW_ORGANIZATION_AND_GROUPS =
            (FLAG_SHOW_ORGANIZATION | FLAG_SHOW_GROUPS);
    public static final int FLAG_SHOW_PHONE_CONTACTS_LEGACY =
            0x0004;     // Show legacy Tab phone contacts
    public static final int FLAG_SHOW_PHONE_CONTACTS =
            FLAG_SHOW_PHONE_CONTACTS_LEGACY;
    public static final int FLAG_INPUT_PHONE =
            0x0008;          // 显示InputView, 仅允许输入手机号码
    public static final int FLAG_INPUT_EMAIL =
            0x0010;          // 显示InputView, 仅允许输入Email
    /**
     * Both input bits together (0x0018); isFlagSet with this mask is true only when phone and
     * email are both allowed.
     */
    public static final int FLAG_INPUT_CONTACT_MASK =
            (FLAG_INPUT_PHONE | FLAG_INPUT_EMAIL);
    public static final int FLAG_SHOW_GROUP_CHAT =
            0x0020;     // 发起复杂群聊
    public static final int FLAG_SHOW_ROOT_CONTACTS =
            0x0040;     // 显示主账号通讯录
    /**
     * Union of the seven bits 0x0001 through 0x0040, that is 0x007F; the bits from 0x0080 upward
     * are added separately in buildFlagMask.
     */
    public static final int FLAG_ALL_MASK =
            (FLAG_SHOW_GROUPS | FLAG_SHOW_ORGANIZATION |
                    FLAG_SHOW_PHONE_CONTACTS |
                    FLAG_INPUT_PHONE | FLAG_INPUT_EMAIL |
                    FLAG_SHOW_GROUP_CHAT | FLAG_SHOW_ROOT_CONTACTS);
    public static final int FLAG_SHOW_MY_GROUPS =
            0x00080;     // 我的群聊
    public static final int FLAG_SHOW_MY_FOLLOWING =
            0x00100;     // 我关注的
    public static final int FLAG_SHOW_MY_FOLLOWERS =
            0x00200;     // 关注我的
    public static final int FLAG_SHOW_FACE_TO_FACE =
            0x00400;     //面对面建群

    /**
     * Equals 0x0007: group selection, organization contacts and legacy phone contacts.
     */
    public static final int FLAG_DEFAULT_MASK =        // 群组, 组织机构联系人, 手机联系人
            (FLAG_SHOW_GROUPS | FLAG_SHOW_ORGANIZATION_CONTACTS |
                    FLAG_SHOW_PHONE_CONTACTS_LEGACY);

    private SelectedItemsAdapter selectedItemsAdapter;
    private SelectedPersonsView selectedPersonHeader;
    private SelectedPersonAdapter selectedPersonAdapter;
    private SwipeListView memberListView;
    /**
     * The one selection model shared by both adapters, the pickers' outgoing bundles and
     * ChatCreator; it must be replaced from the intent before the adapters are built, or they
     * would keep the discarded empty instance.
     */
    private SelPersonInfo selectedItems = new SelPersonInfo();
    /**
     * Set only by PhoneEmailTextWatcher and read by addInputContact; true means the current text
     * matched an enabled phone or email pattern.
     */
    private boolean inputValid = false;
    private SearchBar searchBar;
    /**
     * Value of ExtraConstants.EXTRA_FROM; CODE_4 and CODE_5 switch on the search bar, the
     * alternate arrow icons, group creation and the early finish in onActivityResult.
     */
    private int sourceType = 0;
    public static final String FROM_ADD_GROUP_MEMBER = "addGroupMember";
    private UserInfo currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sel_person);
        // Inflated without a parent; it becomes a list header only for CODE_4 and CODE_5 in
        // initViews.
        searchBar = (SearchBar) getLayoutInflater().inflate(R.layout.search_bar_normal, null);
        searchBar.setSearchText(R.string.elnoren_finding_hint);

        selectedPersonHeader = new SelectedPersonsView(this);
        activityContext = this;
        currentUser = LoginManager.getInstance(activityContext).getCurrentUser();
        // 获取传入的参数
        Intent intent = getIntent();
        showItemFlags = intent.getIntExtra("showItem", 0);
        final String groupId = getIntent().getExtras().getString("imGroupId");
        sourceType = intent.getIntExtra(ExtraConstants.EXTRA_FROM, 0);
        // For these two sources the caller's flags are discarded: the mask gets every entry, plus
        // face-to-face only when no imGroupId was passed.
        if (sourceType == ExtraConstants.CODE_5 || sourceType == ExtraConstants.CODE_4) {
            boolean legallyGroup = TextUtils.isEmpty(groupId);
            showItemFlags = buildFlagMask(legallyGroup);
        }
        // initViews must run before the confirm-button text below, and before setAdapter, so the
        // header views are in the list first.
        initViews();
        if (sourceType == ExtraConstants.CODE_5 || sourceType == ExtraConstants.CODE_4) {
            // Plain text for now; refreshSelection at the end of onCreate may overwrite it with
            // the count form from updateConfirmButton.
            confirmButton.setText(activityContext.getString(R.string.comment_ok));
        }
        String title = intent.getStringExtra("title");
        SelPersonInfo selItems = intent.getParcelableExtra("selectedItems");
        if (selItems != null) {
            selectedItems = selItems;
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        selectedItemsAdapter = new SelectedItemsAdapter(SelPersonActivity.this, selectedItems);
        // Removing a row edits the shared model, then refreshSelection redraws both lists and the
        // confirm button.
        selectedItemsAdapter.setOnItemRemovedListener(new SelectedItemsAdapter.SelectedItemsListener() {
            @Override
            public void onItemRemoved(Object item) {
                selectedItems.removeItem(item);
                refreshSelection();
                // Collapses any row left swiped open in the member list.
                memberListView.closeOpenedItems();
            }
        });

        selectedPersonAdapter = new SelectedPersonAdapter(this, selectedItems);
        selectedPersonHeader.listView.setAdapter(selectedPersonAdapter);
        memberListView.setAdapter(selectedItemsAdapter);
        refreshSelection();
        // Runs after refreshSelection, which always enables the button for CODE_4, so CODE_4
        // starts greyed and unclickable until a later refresh re-enables it.
        if (sourceType == ExtraConstants.CODE_4) {
            confirmButton.setTextColor(getResources().getColor(R.color.account_gray));
            confirmButton.setClickable(false);
        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        loadingProgress = findViewById(R.id.pbWait);
        loadingText = (TextView) findViewById(R.id.tvLoading);
        loadingProgress.setVisibility(View.GONE);

        titleView.setText(getString(R.string.pcenter_notes_group_new_member));
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        memberListView = (SwipeListView) findViewById(R.id.lvAddMember);
        // Swiping is set up but turned off, so rows are not dragged open by gestures.
        memberListView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
        memberListView.setSwipeEnabled(false);
        confirmButton = (Button) findViewById(R.id.btnRight);
        confirmButton.setText(getString(R.string.comment_finish));
        confirmButton.setTextColor(getResources().getColor(R.color.normal_blue));
        // Runs before onCreate swaps in the intent's selection, so this first call sees the empty
        // model; refreshSelection corrects it later.
        updateConfirmButton();
        // Every source except CODE_5 forces the button visible; CODE_5 keeps whatever the layout
        // sets.
        if (sourceType != ExtraConstants.CODE_5) {
            confirmButton.setVisibility(View.VISIBLE);
        }
        confirmButton.setOnClickListener(this);
        if (sourceType == ExtraConstants.CODE_4 || sourceType == ExtraConstants.CODE_5) {
            memberListView.addHeaderView(searchBar);
            searchBar.setOnClickListener(this);
        }
        // A second header holds the entry rows and the phone/email input; it is added after the
        // selected-persons header, so it appears below it.
        View headerView = LayoutInflater.from(this).inflate(R.layout.sel_person_header, null);
        memberContainer = headerView.findViewById(R.id.vg_add_members);
        nameAndPhoneContainer = headerView.findViewById(R.id.ll_add_phone_email);
        inviteText = headerView.findViewById(R.id.tv_invite);
        hasMemberLayout = headerView.findViewById(R.id.hasMember);
        hasMemberLayout.setOnTouchListener(null);
        phoneOrEmailEdit = headerView.findViewById(R.id.phone_or_email);
        phoneOrEmailEdit.addTextChangedListener(new PhoneEmailTextWatcher());
        nameEdit = headerView.findViewById(R.id.add_name);
        addImage = headerView.findViewById(R.id.img_add);
        addImage.setOnClickListener(this);
        inviteText.setOnClickListener(this);
        memberListView.addHeaderView(selectedPersonHeader);
        memberListView.addHeaderView(headerView);
        // Face-to-face gets its own row plus a 10dp grey spacer view beneath it in the same
        // container.
        if ((showItemFlags & FLAG_SHOW_FACE_TO_FACE) == FLAG_SHOW_FACE_TO_FACE) {
            faceToFaceItem = new ContactItemView(this);
            faceToFaceItem.setLabel(activityContext.getString(R.string.face_to_face_group_chat));
            faceToFaceItem.itemLayout.setOnClickListener(this);
            memberContainer.addView(faceToFaceItem);
            if (sourceType == ExtraConstants.CODE_5 || sourceType == ExtraConstants.CODE_4) {
                faceToFaceItem.arrowIcon.setImageResource(R.drawable.book_source_next_level);
            }
            View v = new View(this);
            v.setBackgroundColor(0xFFF5F6F8);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(this, 10.0F));
            memberContainer.addView(v, params);
        }

        if ((showItemFlags & FLAG_SHOW_MY_GROUPS) == FLAG_SHOW_MY_GROUPS) {
            myGroupsItem = new ContactItemView(this);
            myGroupsItem.setLabel(activityContext.getString(R.string.pcenter_message_my_Persongroup));
            myGroupsItem.itemLayout.setOnClickListener(this);
            if (sourceType == ExtraConstants.CODE_5 || sourceType == ExtraConstants.CODE_4) {
                myGroupsItem.arrowIcon.setImageResource(R.drawable.book_source_next_level);
            }
        }

        // The organization row is built only when ContactManager reports a nonzero count for
        // getCount(true).
        if ((showItemFlags & FLAG_SHOW_ORGANIZATION_CONTACTS) == FLAG_SHOW_ORGANIZATION_CONTACTS) {
            // 判断显示通讯录
            int count = ContactManager.getInstance(this).getCount(true);
            if (count != 0) {
                organizationItem = new ContactItemView(this);
                organizationItem.setLabel(activityContext.getString(R.string.pcenter_message_SendWeChat_OrganizationContacts));
                organizationItem.itemLayout.setOnClickListener(this);
                if (sourceType == ExtraConstants.CODE_5 || sourceType == ExtraConstants.CODE_4) {
                    organizationItem.arrowIcon.setImageResource(R.drawable.book_source_next_level);
                }
            }
        }

        if ((showItemFlags & FLAG_SHOW_ROOT_CONTACTS) == FLAG_SHOW_ROOT_CONTACTS) {
            rootContactsItem = new ContactItemView(this);
            rootContactsItem.setLabel(activityContext.getString(R.string.pcenter_message_root_contacts));
            rootContactsItem.itemLayout.setOnClickListener(this);
            memberContainer.addView(rootContactsItem);
            if (sourceType == ExtraConstants.CODE_5 || sourceType == ExtraConstants.CODE_4) {
                rootContactsItem.arrowIcon.setImageResource(R.drawable.book_source_next_level);
            }
        }

        if ((showItemFlags & FLAG_SHOW_GROUP_SELECT) == FLAG_SHOW_GROUP_SELECT) {
            selectGroupItem = new ContactItemView(this);
            selectGroupItem.setLabel(activityContext.getString(R.string.pcenter_message_SendWeChat_SelectGroup));
            selectGroupItem.itemLayout.setOnClickListener(this);
            memberContainer.addView(selectGroupItem);
            if (sourceType == ExtraConstants.CODE_5 || sourceType == ExtraConstants.CODE_4) {
                selectGroupItem.arrowIcon.setImageResource(R.drawable.book_source_next_level);
            }
        }

        if ((showItemFlags & FLAG_SHOW_GROUP_CHAT) == FLAG_SHOW_GROUP_CHAT) {
            groupChatItem = new ContactItemView(this);
            groupChatItem.setLabel(activityContext.getString(R.string.pcenter_message_SendWeChat_GropChat));
            groupChatItem.itemLayout.setOnClickListener(this);
            memberContainer.addView(groupChatItem);
            if (sourceType == ExtraConstants.CODE_5 || sourceType == ExtraConstants.CODE_4) {
                groupChatItem.arrowIcon.setImageResource(R.drawable.book_source_next_level);
            }
        }

        if ((showItemFlags & FLAG_SHOW_PHONE_CONTACTS) == FLAG_SHOW_PHONE_CONTACTS) {
            phoneContactsItem = new ContactItemView(this);
            phoneContactsItem.setLabel(activityContext.getString(R.string.pcenter_message_SendWeChat_PhoneContacts));
            phoneContactsItem.itemLayout.setOnClickListener(this);
            if (sourceType == ExtraConstants.CODE_5 || sourceType == ExtraConstants.CODE_4) {
                phoneContactsItem.arrowIcon.setImageResource(R.drawable.book_source_next_level);
            }
        }

        if ((showItemFlags & FLAG_SHOW_MY_FOLLOWING) == FLAG_SHOW_MY_FOLLOWING) {
            myFollowingItem = new ContactItemView(this);
            myFollowingItem.setLabel(activityContext.getString(R.string.pcenter_message_my_attention));
            myFollowingItem.itemLayout.setOnClickListener(this);
            if (sourceType == ExtraConstants.CODE_5 || sourceType == ExtraConstants.CODE_4) {
                myFollowingItem.arrowIcon.setImageResource(R.drawable.book_source_next_level);
            }
        }

        if ((showItemFlags & FLAG_SHOW_MY_FOLLOWERS) == FLAG_SHOW_MY_FOLLOWERS) {
            myFollowersItem = new ContactItemView(this);
            myFollowersItem.setLabel(activityContext.getString(R.string.pcenter_message_attention_my));
            myFollowersItem.itemLayout.setOnClickListener(this);
            if (sourceType == ExtraConstants.CODE_5 || sourceType == ExtraConstants.CODE_4) {
                myFollowersItem.arrowIcon.setImageResource(R.drawable.book_source_next_level);
            }
        }

        // With either input flag set, this container is hidden, and a hint is chosen only when
        // exactly one of the two flags is set; with both, the layout's hint stays.
        if (isFlagSet(FLAG_INPUT_PHONE) || isFlagSet(FLAG_INPUT_EMAIL)) {
            nameAndPhoneContainer.setVisibility(View.GONE);
            if (!isFlagSet(FLAG_INPUT_CONTACT_MASK)) {
                if (isFlagSet(FLAG_INPUT_PHONE)) {
                    phoneOrEmailEdit.setHint(activityContext.getString(R.string.pcenter_message_SendWeChat_inputphone));
                } else if (isFlagSet(FLAG_INPUT_EMAIL)) {
                    phoneOrEmailEdit.setHint(activityContext.getString(R.string.pcenter_message_SendWeChat_email));
                }
            }
        } else {
            // Without input flags, the divider under the last row in the container is hidden so
            // the list ends without a trailing line.
            int count = memberContainer.getChildCount();
            if (count > 0) {
                ContactItemView view = (ContactItemView) memberContainer.getChildAt(count - 1);
                view.divider.setVisibility(View.GONE);
            }
        }
        // Always switches the header to the invite link: the add icon and name field are hidden
        // whatever the flags, although addInputContact still reads the name field.
        addImage.setVisibility(View.GONE);
        inviteText.setVisibility(View.VISIBLE);
        nameEdit.setVisibility(View.GONE);
    }

    /**
     * True only if every bit of flag is set, e.g. showItemFlags 0x0008 with flag 0x0018 gives
     * 0x0008, not 0x0018, so false.
     */
    private boolean isFlagSet(int flag) {
        return (showItemFlags & flag) == flag;
    }

    @Override
    public void onClick(View v) {
        // 防止反复点击
        if (CommonUtils.isFastClick(v, 500)) {
            return;
        }
        // Rows are matched by reference against each ContactItemView's itemLayout; view ids are
        // used only for the buttons and invite controls.
        if (v.getId() == R.id.btnRight) {  // 确定按钮
            // CODE_4 submits through createGroup; every other source hands selectedItems back
            // under "selectedItems" with RESULT_OK and closes.
            if (sourceType == ExtraConstants.CODE_4) {//“添加成员”创建讨论组
                createGroup();
            } else {//选择其他联系人
                Intent intent = new Intent();
                intent.putExtra("selectedItems", selectedItems);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        } else if (allContactsItem != null && v == allContactsItem.itemLayout) {  // 全部联系人
            hideKeyboard();
        } else if (organizationItem != null && v == organizationItem.itemLayout) {  // 通讯录
            hideKeyboard();
            // The caller's extras are forwarded, with the current person and department lists
            // added so the picker can pre-check them; the answer comes back under request code 2.
            Bundle bundle = getIntent().getExtras();
            Intent intent = new Intent(SelPersonActivity.this, AddGroupMemberActivity.class);
            bundle.putParcelableArrayList("selectedItems", selectedItems.list_person);
            bundle.putParcelableArrayList("selectedDeptItems", selectedItems.list_dept);
            bundle.putInt(ExtraConstants.EXTRA_FROM3, ExtraConstants.CODE_18);
            bundle.putBoolean("onlyChoicePerson", true);
            intent.putExtras(bundle);
            startActivityForResult(intent, 2);
            overridePendingTransition(R.anim.hold, R.anim.slide_alpha_in_right);
            MobclickAgent.onEvent(SelPersonActivity.this, "getIntoContacts");
        } else if (rootContactsItem != null && v == rootContactsItem.itemLayout) {
            openDeptList();
        } else if (phoneContactsItem != null && v == phoneContactsItem.itemLayout) { // 手机联系人
            hideKeyboard();
            Bundle bundle = getIntent().getExtras();
            Intent intent = new Intent(this, SystemContactsActivity.class);
            // In CODE_4 the phone-contact picker is asked for choice mode; the result again
            // arrives as request code 2.
            if (sourceType == ExtraConstants.CODE_4) {
                bundle.putBoolean("choiceModel", true);
            }
            bundle.putParcelableArrayList("selectedItems", selectedItems.list_person);
            intent.putExtras(bundle);
            startActivityForResult(intent, 2);
            overridePendingTransition(R.anim.hold, R.anim.slide_alpha_in_right);
        } else if (selectGroupItem != null && v == selectGroupItem.itemLayout) {  // 群组
            hideKeyboard();
            openGroupPicker();
        } else if (myGroupsItem != null && v == myGroupsItem.itemLayout) {  // 我的群组
            hideKeyboard();
            openMemberSearch();
        } else if (myFollowingItem != null && v == myFollowingItem.itemLayout) {  // 我关注的
            hideKeyboard();
            openFollowedContacts();
        } else if (myFollowersItem != null && v == myFollowersItem.itemLayout) {  // 关注我的
            hideKeyboard();
            openFollowingList();
        } else if (groupChatItem != null && v == groupChatItem.itemLayout) {  // 复杂群聊
            hideKeyboard();
            openChatPersonSelect();
        } else if (faceToFaceItem != null && v == faceToFaceItem.itemLayout) {
            hideKeyboard();
            openFaceToFaceGroup();
        } else if (v.getId() == R.id.btnLeft) { // 向左返回
            onBackPressed();
        } else if (v.getId() == R.id.img_add || v.getId() == R.id.tv_invite) {
            addInputContact();
        } else if (v == searchBar) {
            openAllPersonSearch();
        }
    }

    /**
     * Unlike the other pickers, it starts from a fresh bundle rather than the caller's extras.
     */
    private void openDeptList() {
        hideKeyboard();
        Intent intent = new Intent(this, TeamListFragment.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        bundle.remove("dept");
        bundle.putInt(ExtraConstants.EXTRA_FROM3, ExtraConstants.CODE_20);
        bundle.putInt("newTeamDept", 2);
        bundle.putString("from", FROM_ADD_GROUP_MEMBER);
        bundle.putParcelableArrayList("selectedItems", selectedItems.list_person);
        bundle.putParcelableArrayList("selectedDeptItems", selectedItems.list_dept);
        bundle.putBoolean("onlyChoicePerson", true);
        bundle.putInt("chatSign", 2);
        // The shared holder is reset before launch, so a reply without a "selectedItems" extra
        // falls back to a list that only this picker filled.
        ContactSelectionHolder.setSelectedList(new ArrayList<ContactPersonInfo>());
        intent.putExtras(bundle);
        startFragmentForResult(intent, 2);
        overridePendingTransition(R.anim.hold, R.anim.slide_alpha_in_right);
    }

    /**
     * isfollower 0 with request code 2; the followed-contacts variant below uses 1 with code 4,
     * and that code's result is read only from ContactSelectionHolder.
     */
    private void openFollowingList() {
        Intent intent = new Intent(SelPersonActivity.this, AttentionSelectActivity.class);
        Bundle bundle = getIntent().getExtras();
        if (sourceType == ExtraConstants.CODE_4) {
            bundle.putBoolean("choiceModel", true);
        }
        bundle.putParcelableArrayList("selectedItems", selectedItems.list_person);
        bundle.putInt("isfollower", 0);
        intent.putExtras(bundle);
        startFragmentForResult(intent, 2);
        MobclickAgent.onEvent(SelPersonActivity.this, "getIntoContacts");
    }

    /**
     * Passes no extras; a successful reply goes through request code 2, or, for CODE_5, closes
     * this screen at once.
     */
    private void openFaceToFaceGroup() {
        Intent intent = new Intent(this, FaceToFaceCreateGroupNewActivity.class);
        startActivityForResult(intent, 2);
        MobclickAgent.onEvent(this, "getIntoContacts");
    }

    private void openChatPersonSelect() {
        Intent intent = new Intent(SelPersonActivity.this, ChatPersonSelectActivity.class);
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        // The forwarded bundle always claims source CODE_4, whatever this screen's own source is;
        // the selection goes under "selectedPersonItems" and returns as request code 7.
        bundle.putInt(ExtraConstants.EXTRA_FROM, ExtraConstants.CODE_4);
        bundle.putBoolean("choiceModel", true);
        bundle.putBoolean("onlyChoicePerson", true);
        bundle.putParcelableArrayList("selectedPersonItems", selectedItems.list_person);
        intent.putExtras(bundle);
        startFragmentForResult(intent, 7);
    }

    private void openFollowedContacts() {
        Intent intent = new Intent(SelPersonActivity.this, AttentionSelectActivity.class);
        Bundle bundle = getIntent().getExtras();
        if (sourceType == ExtraConstants.CODE_4) {
            bundle.putBoolean("choiceModel", true);
        }
        bundle.putParcelableArrayList("selectedItems", selectedItems.list_person);
        bundle.putInt("isfollower", 1);
        intent.putExtras(bundle);
        startFragmentForResult(intent, 4);
        MobclickAgent.onEvent(SelPersonActivity.this, "getIntoContacts");
    }

    private void openMemberSearch() {
        Intent intent = new Intent(SelPersonActivity.this, AddMemberActivity.class);
        Bundle bundle = getIntent().getExtras();
        bundle.putParcelableArrayList("selectedItems", selectedItems.list_person);
        if (sourceType == ExtraConstants.CODE_4) {
            bundle.putBoolean("isAddMember", true);
        }
        // The search-header flag is written to the intent before putExtras merges the bundle, so
        // both end up in the same extras.
        intent.putExtra("showSearchHeader", true);
        intent.putExtras(bundle);
        startFragmentForResult(intent, 2);
        MobclickAgent.onEvent(SelPersonActivity.this, "getIntoContacts");
    }

    private void openAllPersonSearch() {
        Intent intent = new Intent(SelPersonActivity.this, AllPersonSearchActivity.class);
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Only the list getPersonList returns for argument 11 is sent, and selCount is its size,
        // so the search screen receives exactly what it pre-checks.
        ArrayList<ContactPersonInfo> list = selectedItems.getPersonList(11);
        bundle.putInt("selCount", list.size());
        bundle.putParcelableArrayList("selectedItems", list);
        bundle.putBoolean("showContacts", true);
        bundle.putBoolean("choiceModel", true);
        intent.putExtras(bundle);

        startActivityForResult(intent, 3);
    }
    /**
     * Uses inputValid from the watcher rather than testing the text again; a valid entry becomes a
     * ContactPersonInfo with uid "-1", typed 2 for a phone match and 3 otherwise, i.e. email.
     */
    private void addInputContact() {
        String phoneOrEmail = phoneOrEmailEdit.getText().toString().trim();
        String name = nameEdit.getText().toString().trim();
        if (inputValid) {
            ContactPersonInfo personInfo = new ContactPersonInfo();
            personInfo.setName(name);
            personInfo.setUid("-1");
            if (Pattern.matches("^(1[3|4|5|7|8])[\\d]{9}$", phoneOrEmail)) {
                personInfo.setType(2);
                personInfo.setPhone(phoneOrEmail);
            } else {
                personInfo.setType(3);
                personInfo.setEmail(phoneOrEmail);
            }
            // CODE_5 drops any earlier selection, so only the typed contact is submitted, and
            // ChatCreator runs immediately.
            if (sourceType == ExtraConstants.CODE_5) {        // 只保留此联系人并直接提交
                selectedItems.clear();
                selectedItems.addItem(personInfo);
                createGroup();
            } else {
                selectedItems.addItem(personInfo);
                refreshSelection();
                // Clearing the field fires the watcher, which already resets inputValid; the
                // assignment after this branch keeps it false on both paths.
                phoneOrEmailEdit.setText("");
                nameEdit.setText("");
                nameEdit.requestFocus();
            }
            inputValid = false;
        } else if (phoneOrEmail.length() == 0) {
            ToastUtils2.showToast(activityContext, R.string.message_create_group_name_null);
        } else if (Pattern.matches("^[0-9]+$", phoneOrEmail) && isFlagSet(FLAG_INPUT_PHONE)) {
            int length = phoneOrEmail.length();
            String message = "";
            // The length decides the toast: "12345" (5 digits) gets the too-short text formatted
            // with 5, 12 digits the too-long text, and exactly 11 digits that still failed the
            // pattern a fixed message.
            if (length < 11) {
                message = String.format(activityContext.getResources().getString(R.string.message_create_group_phone_less),
                        length);
            } else if (length > 11) {
                message = String.format(activityContext.getResources().getString(R.string.message_create_group_phone_more),
                        length);
            } else if (length == 11) {
                message = "亲，这个手机号不存在哦╯﹏╰";
            }
            ToastUtils2.showToast(activityContext, message);
        } else if (isFlagSet(FLAG_INPUT_EMAIL)) {
            ToastUtils2.showToast(activityContext, R.string.message_create_group_email_error);
        } else if (isFlagSet(FLAG_INPUT_PHONE)) {
            ToastUtils2.showToast(activityContext, "亲，手机号出错啦╯﹏╰");
        }
    }

    /**
     * Request code 1; persons and groups are both sent, and onlyChoicePerson is added for CODE_4.
     */
    private void openGroupPicker() {
        Intent intent = new Intent(SelPersonActivity.this, SelGroupSearchProvider.class);
        Bundle bundle = getIntent().getExtras();
        bundle.putParcelableArrayList("selectedItems", selectedItems.list_person);
        if (sourceType == ExtraConstants.CODE_4) {
            bundle.putBoolean("onlyChoicePerson", true);
        }
        bundle.putParcelableArrayList("selectedGroupItems", selectedItems.list_group);
        intent.putExtras(bundle);
        startFragmentForResult(intent, 1);
        overridePendingTransition(R.anim.hold, R.anim.slide_alpha_in_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data leave the selection unchanged and skip the
        // refresh.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // CODE_5 treats any successful picker other than the search (code 3) as the finished
            // task and closes this screen with RESULT_OK too, without merging the data.
            if (sourceType == ExtraConstants.CODE_5 && requestCode != 3) {
                setResult(RESULT_OK);
                getIntent().putExtra("animType", 0);
                finish();
                return;
            }
            // Code 2 replaces persons wholesale, reading the extra first and otherwise the shared
            // ContactSelectionHolder; departments are replaced only when the reply includes them.
            if (requestCode == 2) {
                ArrayList<ContactPersonInfo> retList = data.getParcelableArrayListExtra("selectedItems");
                if (retList == null) {
                    retList = ContactSelectionHolder.getSelectedList(true);
                }
                ArrayList deptItems = data.getParcelableArrayListExtra("selectedDeptItems");
                if (retList != null) {
                    selectedItems.list_person.clear();
                    selectedItems.setPersonList(retList, 11);
                    if (deptItems != null) {
                        selectedItems.list_dept.clear();
                        selectedItems.list_dept.addAll(deptItems);
                    }
                }
            }else if (requestCode == 7) {
                ArrayList<ContactPersonInfo> retList = data.getParcelableArrayListExtra("selectedItems");
                if (retList == null) {
                    retList = ContactSelectionHolder.getSelectedList(true);
                }
                // A present but empty extra also falls back to the holder, so code 7 takes the
                // holder's list whenever the extra is null or empty.
                if (retList.size() == 0) {
                    retList = ContactSelectionHolder.getSelectedList(true);
                }
                if (retList != null) {
                    selectedItems.list_person.clear();
                    selectedItems.setPersonList(retList, 11);
                }
            } else if (requestCode == 4) {
                // Code 4 ignores the person extra and always copies from the holder, replacing
                // list_person directly without setPersonList.
                ArrayList<ContactPersonInfo> retList = ContactSelectionHolder.getSelectedList(true);
                ArrayList deptItems = data.getParcelableArrayListExtra("selectedDeptItems");
                if (retList != null) {
                    selectedItems.list_person.clear();
                    selectedItems.list_person.addAll(retList);
                    if (deptItems != null) {
                        selectedItems.list_dept.clear();
                        selectedItems.list_dept.addAll(deptItems);
                    }
                }
            } else if (requestCode == 3) {
                // Unlike codes 2 and 7, code 3 does not clear list_person before setPersonList,
                // and it re-enables the confirm button itself when persons remain.
                ArrayList<ContactPersonInfo> searchResult = data.getParcelableArrayListExtra("selectedItems");
                ArrayList deptItems = data.getParcelableArrayListExtra("selectedDeptItems");
                if (searchResult != null) {
                    selectedItems.setPersonList(searchResult, 11);
                    if (deptItems != null) {
                        selectedItems.list_dept.clear();
                        selectedItems.list_dept.addAll(deptItems);
                    }
                    if (selectedItems.list_person.size() > 0) {
                        confirmButton.setTextColor(getResources().getColor(R.color.normal_blue));
                        confirmButton.setClickable(true);
                    }
                }
            } else if (requestCode == 1) {
                // Code 1 replaces groups only when the reply carries them, then persons through
                // setPersonList without clearing first.
                ArrayList<ContactPersonInfo> searchPersons = data.getParcelableArrayListExtra("selectedItems");
                ArrayList searchGroups = data.getParcelableArrayListExtra("selectedGroupItems");
                if (searchGroups != null) {
                    selectedItems.list_group.clear();
                    selectedItems.list_group.addAll(searchGroups);
                }
                if (searchPersons != null) {
                    selectedItems.setPersonList(searchPersons, 11);
                }
            }
            // Every merged result goes through one redraw so the lists, header visibility and
            // button count stay in step with selectedItems.
            refreshSelection();
        }
    }

    /**
     * Called after every change to selectedItems: the input row shows when getPersonList(3, 2) has
     * entries, the selected-persons strip when getPersonList(11) does, then both adapters and the
     * button are refreshed.
     */
    private void refreshSelection() {
        ArrayList<ContactPersonInfo> personInfos = selectedItems.getPersonList(3, 2);
        if (personInfos.size() > 0) {
            hasMemberLayout.setVisibility(View.VISIBLE);
        } else {
            hasMemberLayout.setVisibility(View.GONE);
        }
        selectedItemsAdapter.notifyDataSetChanged();
        if (selectedItems.getPersonList(11).isEmpty()) {
            selectedPersonHeader.listView.setVisibility(View.GONE);
        } else {
            selectedPersonHeader.listView.setVisibility(View.VISIBLE);
        }
        selectedPersonAdapter.notifyDataSetChanged();
        updateConfirmButton();
    }

    /**
     * Progress shows while ChatCreator runs; only a result of Integer 1 closes the screen with
     * RESULT_OK, and any other value just hides the progress and keeps the screen open.
     */
    private void createGroup() {
        ChatCreator chatCreator = new ChatCreator(SelPersonActivity.this, selectedItems, new TaskCallback() {

            @Override
            public void onPreExecute() {
                loadingProgress.setVisibility(View.VISIBLE);
                loadingText.setText(R.string.common_please_wait);
            }

            @Override
            public void onPostExecute(Object result) {
                loadingProgress.setVisibility(View.GONE);
                Integer groupID = (Integer) result;
                int i = groupID.intValue();
                if (i == 1) {
                    setResult(RESULT_OK);
                    finish();
                }
            }

        });
        // An empty or absent imGroupId means a new group is created; otherwise the selection is
        // added to that existing group.
        String imGroupId = getIntent().getExtras().getString("imGroupId");
        if (TextUtils.isEmpty(imGroupId)) {
            chatCreator.create();
        } else {
            chatCreator.addToGroup(imGroupId);
        }
    }

    private void hideKeyboard() {
        InputMethodManager manager = ((InputMethodManager) getSystemService(
                Activity.INPUT_METHOD_SERVICE));
        // getCurrentFocus() returns null when no view in the window has focus, so the call is
        // skipped then.
        View focusView = getCurrentFocus();
        if (focusView != null) {
            manager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    /**
     * Greyed and unclickable only when nothing is selected and the source is not CODE_4; otherwise
     * the count is appended, e.g. three selections give the comment_ok text followed by "(3)".
     */
    private void updateConfirmButton() {
        if ((selectedItems == null || selectedItems.getSize() == 0)
                && sourceType != ExtraConstants.CODE_4) {
            confirmButton.setTextColor(getResources().getColor(R.color.gray_999999));
            confirmButton.setClickable(false);
        } else {
            confirmButton.setText(activityContext.getString(R.string.comment_ok) + "(" + selectedItems.getSize() + ")");
            confirmButton.setTextColor(getResources().getColor(R.color.normal_blue));
            confirmButton.setClickable(true);
        }
    }

    /**
     * Revalidates on every edit so inputValid always matches the current text, and it is cleared
     * first so a failed match never leaves an earlier true.
     */
    private class PhoneEmailTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String input = s.toString().trim();
            inputValid = false;
            if (isFlagSet(FLAG_INPUT_PHONE) || isFlagSet(FLAG_INPUT_EMAIL)) {
                if (isFlagSet(FLAG_INPUT_PHONE)) {
                    // Accepts 11 characters starting with "1", such as "13812345678"; a 10-digit
                    // string fails.
                    String regex = "^(1[3|4|5|7|8])[\\d]{9}$";
                    if (Pattern.matches(regex, input)) {
                        inputValid = true;
                    }
                }
                if (isFlagSet(FLAG_INPUT_EMAIL)) {
                    String regex = "^[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$";
                    if (Pattern.matches(regex, input)) {
                        inputValid = true;
                    }
                }
            }
        }
    }

    /**
     * 创建群组的方式，是否需要过滤面对面建群的标志位掩码
     *
     * @param filterFaceToFace 为true时包含面对面建群
     */
    private int buildFlagMask(boolean filterFaceToFace) {
        // With true the result is 0x007F | 0x0080 | 0x0100 | 0x0200 | 0x0400 = 0x07FF; with false
        // it stops at 0x03FF, leaving out only face-to-face.
        int mask = FLAG_ALL_MASK | FLAG_SHOW_MY_GROUPS | FLAG_SHOW_MY_FOLLOWING | FLAG_SHOW_MY_FOLLOWERS;

        if (filterFaceToFace) {
            //不用过滤面对面建群的时候
            mask |= FLAG_SHOW_FACE_TO_FACE;
        }
        return mask;
    }
}

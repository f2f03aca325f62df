package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppBaseActivity;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.chat.util.ContactSelectionHolder;
import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ContactsDepartmentInfo;
import com.elnoren.mobile.contacts.ui.AllPersonSearchActivity;
import com.elnoren.mobile.contacts.ui.AttentionSelectActivity;
import com.elnoren.mobile.contacts.ui.AddMemberActivity;
import com.elnoren.mobile.contacts.ui.TeamListFragment;
import com.elnoren.mobile.fanya.ui.SelClazzReceiverActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.AddGroupMemberActivity;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.notify.NotifyHistory;
import com.elnoren.mobile.notify.NotifyHistoryAdapter;
import com.elnoren.mobile.notify.dao.NotifyHistoryLoader;
import com.elnoren.mobile.notify.widget.NotifyHeaderView;
import com.elnoren.mobile.common.PrefsUtil;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.common.JsonParser;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择接收者Activity
 */
public class SelReceiverActivity extends AppBaseActivity implements View.OnClickListener {
    /**
     * Request codes that onActivityResult uses to route each picker's result; REQUEST_SELECT_DEPT
     * is used by both the department picker and the "my contacts" picker, so both results go
     * through the same branch and slot.
     */
    public static final int REQUEST_SELECT_GROUP = 1;
    public static final int REQUEST_ADD_GROUP_MEMBER = 2;
    public static final int REQUEST_SELECT_CLAZZ = 3;
    public static final int REQUEST_SELECT_DEPT = 4;
    public static final int REQUEST_SELECT_PERSON = 5;
    public static final int REQUEST_SEARCH_PERSON = 6;
    public static final int REQUEST_CHAT_GROUP = 7;
    public static final int REQUEST_PERSON_GROUP = 8;
    public static final int REQUEST_FOLLOWERS = 9;
    public static final int REQUEST_ATTENTION = 10;
    /**
     * Button labels for NotifyHeaderView, fixed in onCreate; the header click listener dispatches
     * by comparing the clicked text with string resources, so these must come from the same
     * resources.
     */
    private String[] headerTitles;
    private NotifyHeaderView headerView;
    private SearchBar searchBar;
    private ListView listView;
    /**
     * Reads stored notify history per user id; created before initViews because loadHistory runs
     * at the end of it.
     */
    private NotifyHistoryLoader historyManager;

    /**
     * Backing list handed to the adapter by reference; loadHistory appends to it and then notifies
     * the adapter.
     */
    private List<NotifyHistory> histories;
    private NotifyHistoryAdapter adapter;

    /**
     * Value of the "mFrom" extra, 0 when absent; 1 always picks the chat-group header set,
     * whatever the unit or rights.
     */
    private int from;
    private UserInfo userInfo;
    private String rights;
    private String sendCandidate;

    @Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_sel_receiver);
		// Inflated with no parent so it can be added later as a ListView header view; its click
		// handler is this activity's onClick.
		searchBar = (SearchBar) getLayoutInflater().inflate(R.layout.search_bar_normal, null);
		from = getIntent().getIntExtra("mFrom",0);
		userInfo = LoginManager.getInstance(SelReceiverActivity.this).getCurrentUser();
		rights = PrefsUtil.getString(getBaseContext(), "rights", "500");
		sendCandidate = PrefsUtil.getString(getBaseContext(), "sendCandidate_xr", "0");
		if (from == 1) {
			if ("100".equals(sendCandidate)) {
				headerTitles = new String[]{
						getString(R.string.pcenter_message_root_contacts),
						getString(R.string.pcenter_message_SendWeChat_SelectGroup),
						getString(R.string.pcenter_notes_group_addmember_MyGrouChat)
				};
			} else {
				headerTitles = new String[]{
						getString(R.string.pcenter_message_root_contacts),
						getString(R.string.pcenter_message_SendWeChat_SelectGroup),
						getString(R.string.pcenter_notes_group_addmember_MyGrouChat)
				};
			}

		} else {
			if (userInfo.getUnitId().equals("1385")) {
				if ("100".equals(sendCandidate)) {

					headerTitles = new String[]{
							getString(R.string.pcenter_message_root_contacts),
							getString(R.string.pcenter_message_SendWeChat_SelectGroup),
							getString(R.string.pcenter_notes_group_addmember_MyGrouChat)
					};
				} else {
					headerTitles = new String[]{
							getString(R.string.pcenter_message_root_contacts),
							getString(R.string.pcenter_message_SendWeChat_SelectGroup),
							getString(R.string.pcenter_notes_group_addmember_MyGrouChat)
					};
				}
			} else {
				if ((userInfo.getCopyRight() >= Integer.parseInt(rights))) {
					headerTitles = new String[]{
							getString(R.string.pcenter_message_root_contacts),
							getString(R.string.pcenter_message_SendWeChat_SelectGroup_gl),
							getString(R.string.pcenter_message_SendWeChat_myclass_gl),
					};
				} else {
					headerTitles = new String[]{
							getString(R.string.pcenter_message_root_contacts),
							getString(R.string.pcenter_message_SendWeChat_SelectGroup_gl),
							getString(R.string.pcenter_message_SendWeChat_myclass_gl),
					};
				}
			}
		}
		// Must exist before initViews, since initViews ends by calling loadHistory, which reads
		// from this loader.
		historyManager = new NotifyHistoryLoader(SelReceiverActivity.this);
		initViews();
	}
    /**
     * Builds the title bar, list, header buttons and history; the order matters because
     * loadHistory needs both the adapter and headerView to be in place.
     */
    private void initViews() {
        Button btnBack = (Button) findViewById(R.id.btnLeft);
        final TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvTitle.setText(getString(R.string.pcenter_contents_selectReceiver));
        listView = (ListView) findViewById(R.id.lvHistory);
        histories = new ArrayList<NotifyHistory>();
        headerView = new NotifyHeaderView(SelReceiverActivity.this);
        headerView.setData(headerTitles);
        // Dispatches on the clicked button's text rather than its position, so each title must
        // equal one of these resource strings; an unmatched text does nothing.
        headerView.setOnHeaderClickListener(new NotifyHeaderView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(String btnText) {
                // StringUtils2.isEqual compares the resource string with the clicked label;
                // branches are checked in order and the first match wins.
                if (StringUtils2.isEqual(getString(R.string.pcenter_message_SendWeChat_SelectGroup), btnText)) {
                    //群组
                    openGroupSelector();
                } else if (StringUtils2.isEqual(getString(R.string.pcenter_message_SendWeChat_OrganizationContacts), btnText)) {
                    //组织通讯录
                    openAddGroupMemberByOrg();
                } else if (StringUtils2.isEqual(getString(R.string.pcenter_message_SendWeChat_MyContacts), btnText)) {
                    //我的通讯录
                    openMyContacts();
                } else if (StringUtils2.isEqual(getString(R.string.pcenter_message_SendWeChat_myclass), btnText)) {
                    //班级
                    openClazzReceiver();
                } else if (StringUtils2.isEqual(getString(R.string.pcenter_message_SendWeChat_MyFriends), btnText)) {
                    //我的好友
                } else if (StringUtils2.isEqual(getString(R.string.pcenter_notes_group_addmember_MyGrouChat), btnText)) {
                    //我的群聊
                    openChatGroups();
                } else if (StringUtils2.isEqual(getString(R.string.pcenter_message_my_Persongroup), btnText)) {
                    //人员组
                    openPersonGroup();
                } else if (StringUtils2.isEqual(getString(R.string.pcenter_message_my_attention), btnText)) {
                    openFollowers();
                } else if (StringUtils2.isEqual(getString(R.string.pcenter_message_attention_my), btnText)) {
                    openAttentionMembers();
                } else if (StringUtils2.isEqual(getString(R.string.pcenter_message_SendWeChat_SelectGroup_gl), btnText)) {
                    openGroupSelectorGl();
                } else if (StringUtils2.isEqual(getString(R.string.pcenter_message_SendWeChat_myclass_gl), btnText)) {
                    openClazzCourseists();
                } else if (StringUtils2.isEqual(getString(R.string.pcenter_message_root_contacts), btnText)) {
                    //部门
                    openDeptSelector();
                }
            }
        });
        // The search bar is added first and the header buttons second, so list positions 0 and 1
        // are headers and history rows start at 2; both are added before setAdapter, which
        // ListView required on Android versions before API 19.
        searchBar.setOnClickListener(this);
        listView.addHeaderView(searchBar);
        listView.addHeaderView(headerView);
        // The adapter shares the histories list, so later changes to it show up only after
        // notifyDataSetChanged.
        adapter = new NotifyHistoryAdapter(SelReceiverActivity.this, histories);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new HistoryItemClickListener());
        // Called last because it uses headerView (to reveal its second row) and adapter (to
        // refresh).
        loadHistory();
    }

    /**
     * Opens the department tree through startFragmentForResult with request 4. It passes slot 9
     * persons and the department list read with false, the same slot and flag that the
     * REQUEST_SELECT_DEPT result writes back.
     */
    private void openDeptSelector() {
        Intent intent = new Intent(SelReceiverActivity.this, TeamListFragment.class);
        final Bundle bundle = new Bundle();
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        bundle.remove("dept");
        bundle.putInt(ExtraConstants.EXTRA_SOURCE, ExtraConstants.FROM_NOTICE_CONTACTS);
        bundle.putInt("newTeamDept", 2);
        bundle.putString("from", "addGroupMember");
        bundle.putParcelableArrayList("selectedItems", CreateNoticeActivity2.receiverListOne.getPersonList(9));
        bundle.putParcelableArrayList("selectedDeptItems", CreateNoticeActivity2.receiverListOne.getDepartmentList(false));
        bundle.putBoolean("onlyChoicePerson", false);
        bundle.putInt("fromNotice", 1);
        // Clears the shared person holder before launching, so a result that falls back to
        // ContactSelectionHolder sees only picks from this launch.
        ContactSelectionHolder.setSelectedPersons(new ArrayList<ContactPersonInfo>());
        if (userInfo.getUnitId().equals("1385")) {
            bundle.putInt("fromType", 0);
        } else if ((userInfo.getCopyRight() >= Integer.parseInt(rights) )) {
            bundle.putInt("fromType", 0);
        } else {
            bundle.putInt("fromType", 1);
        }

        intent.putExtras(bundle);
        startFragmentForResult(intent, REQUEST_SELECT_DEPT);
    }

    /**
     * Opens the class picker for the _gl class button. It passes the current class list and slot 7
     * persons, and the result is handled by the REQUEST_SELECT_CLAZZ branch.
     */
    private void openClazzCourseists() {
        Intent intent_task_area = new Intent(SelReceiverActivity.this, SelClazzReceiverActivity.class);
        ArrayList<Clazz> receiverClazzList = CreateNoticeActivity2.receiverListOne.list_clazz;
        intent_task_area.putExtra("selectedClazzItems", receiverClazzList);
        ArrayList<ContactPersonInfo> receiverPersonList = CreateNoticeActivity2.receiverListOne.getPersonList(7);
        intent_task_area.putParcelableArrayListExtra("selectedItems", receiverPersonList);
        startActivityForResult(intent_task_area, REQUEST_SELECT_CLAZZ);
    }

    /**
     * 打开群组选择
     */

    private void openGroupSelectorGl() {
        // Group picker for the _gl group button: it sends the current group list and slot 6
        // persons, and the REQUEST_SELECT_GROUP branch replaces both with what comes back.
        Intent intent = new Intent(SelReceiverActivity.this, SelGroupReceiverActivity.class);
        ArrayList<Group> receiverGroupList = CreateNoticeActivity2.receiverListOne.list_group;
        intent.putParcelableArrayListExtra("selectedGroupItems", receiverGroupList);
        ArrayList<ContactPersonInfo> receiverPersonList = CreateNoticeActivity2.receiverListOne.getPersonList(6);
        intent.putParcelableArrayListExtra("selectedItems", receiverPersonList);
        intent.putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_NOTICE);
        startActivityForResult(intent, REQUEST_SELECT_GROUP);
    }

    /**
     * Opens AttentionSelectActivity with isfollower 1 and checkAll 1, preselecting slot 14. Its
     * result is read from ContactSelectionHolder, not from the returned intent.
     */
    private void openFollowers() {
        Intent intent = new Intent(SelReceiverActivity.this, AttentionSelectActivity.class);
        intent.putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_NOTICE);
        intent.putExtra("choiceModel", true);
        intent.putExtra("isfollower", 1);
        intent.putExtra("checkAll", 1);
        ArrayList<ContactPersonInfo> receiverPersonList = CreateNoticeActivity2.receiverListOne.getPersonList(14);
        // Sets type 0 on every preselected person before sending them; this changes the objects
        // returned by getPersonList(14).
        for (ContactPersonInfo item : receiverPersonList) {
            item.setType(0);
        }
        intent.putParcelableArrayListExtra("selectedItems", receiverPersonList);
        startFragmentForResult(intent, REQUEST_FOLLOWERS);
    }


    /**
     * Same picker as openFollowers but with isfollower 0 and no checkAll. It uses slot 15, and its
     * result is read from the returned intent's "selectedItems".
     */
    private void openAttentionMembers() {
        Intent intent = new Intent(SelReceiverActivity.this, AttentionSelectActivity.class);
        intent.putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_NOTICE);
        intent.putExtra("choiceModel", true);
        intent.putExtra("isfollower", 0);
        ArrayList<ContactPersonInfo> receiverPersonList = CreateNoticeActivity2.receiverListOne.getPersonList(15);
        for (ContactPersonInfo item : receiverPersonList) {
            item.setType(0);
        }
        intent.putParcelableArrayListExtra("selectedItems", receiverPersonList);
        startFragmentForResult(intent, REQUEST_ATTENTION);
    }

    /**
     * Opens AddMemberActivity in add-member mode with slot 13 preselected; the
     * REQUEST_PERSON_GROUP branch reads the picks from ContactSelectionHolder.
     */
    private void openPersonGroup() {
        Intent intent = new Intent(SelReceiverActivity.this, AddMemberActivity.class);
        intent.putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_NOTICE);
        intent.putExtra("isAddMember", true);
        intent.putExtra("showSearchHeader", true);
        ArrayList<ContactPersonInfo> receiverPersonList = CreateNoticeActivity2.receiverListOne.getPersonList(13);
        for (ContactPersonInfo item : receiverPersonList) {
            item.setType(0);
        }
        intent.putParcelableArrayListExtra("selectedItems", receiverPersonList);
        startFragmentForResult(intent, REQUEST_PERSON_GROUP);
    }

    /**
     * Loads the current user's history, sorts it newest first, shows the header's second row if
     * there is any history, and appends at most 30 rows to the adapter's list.
     */
    private void loadHistory() {
        String uid = LoginManager.getInstance(SelReceiverActivity.this).getCurrentUser().getId();
        List<NotifyHistory> notifyHistories = historyManager.getHistoryList(uid);
        // Bubble sort by updateTime, descending: each pass swaps neighbours when the left one is
        // older. Example: times [1, 3, 2] become [3, 2, 1] after two passes. Lists of size 0 or 1
        // skip the loop.
        for (int i = 0; i < notifyHistories.size() - 1; i++) {
            for (int j = 0; j < notifyHistories.size() - 1 - i; j++) {
                NotifyHistory notifyHistory1 = notifyHistories.get(j);

                NotifyHistory notifyHistory2 = notifyHistories.get(j + 1);
                System.out.println(notifyHistory1.getUpdateTime() + " : " + notifyHistory2.getUpdateTime());
                if (notifyHistory1.getUpdateTime() < notifyHistory2.getUpdateTime()) {
                    notifyHistories.set(j, notifyHistory2);
                    notifyHistories.set(j + 1, notifyHistory1);
                }
            }
        }
        // The second header row stays in its layout-default state when there is no history; this
        // code only ever sets it visible.
        if (!notifyHistories.isEmpty()) {
            headerView.getLlheader2().setVisibility(View.VISIBLE);
        }
        List<NotifyHistory> subHistories = null;
        // Keeps the 30 newest entries. Example: 45 sorted entries give indices 0–29. subList is a
        // view of the list, and its contents are copied into histories by addAll.
        if (notifyHistories.size() > 30) {
            subHistories = notifyHistories.subList(0, 30);
        } else {
            subHistories = notifyHistories;
        }
        histories.addAll(subHistories);
        for (NotifyHistory notifyHistory : histories) {
            System.out.println(notifyHistory.getUpdateTime());
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Only the search bar registers this listener. It opens the person search with the activity's
     * own incoming extras, which Intent.getExtras returns as a copy, or with a new Bundle when
     * there are none.
     */
    @Override
    public void onClick(View v) {
        if (v == searchBar) {
            Intent intent = new Intent(SelReceiverActivity.this, AllPersonSearchActivity.class);
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                extras = new Bundle();
            }

            // Slot 11 is both the preselection sent here and the slot the REQUEST_SEARCH_PERSON
            // result writes; selCount tells the search screen how many are already picked.
            ArrayList<ContactPersonInfo> personList = CreateNoticeActivity2.receiverListOne.getPersonList(11);
            extras.putInt("selCount", personList.size());
            extras.putParcelableArrayList("selectedItems", personList);
            extras.putInt(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_NOTICE_SEARCH);
            extras.putBoolean("showContacts", true);
            extras.putBoolean("choiceModel", true);
            intent.putExtras(extras);
            startActivityForResult(intent, REQUEST_SEARCH_PERSON);
        }
    }

    /**
     * Sends no current selection; the REQUEST_CHAT_GROUP branch appends the returned persons and
     * chat groups rather than replacing a slot.
     */
    private void openChatGroups() {
        Intent intent = new Intent(SelReceiverActivity.this, MyChatGroupsActivity.class);
        intent.putExtra("choiceModel", true);
        intent.putExtra("onlyChoicePerson", true);
        intent.putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_NOTICE);
        startActivityForResult(intent, REQUEST_CHAT_GROUP);
    }

    /**
     * Class picker for the plain class button, passing the same class list and slot 7 as
     * openClazzCourseists, with the same request code.
     */
    private void openClazzReceiver() {
        Intent intent = new Intent(SelReceiverActivity.this, SelClazzReceiverActivity.class);
        ArrayList<Clazz> receiverClazzList = CreateNoticeActivity2.receiverListOne.list_clazz;
        intent.putExtra("selectedClazzItems", receiverClazzList);
        ArrayList<ContactPersonInfo> receiverPersonList = CreateNoticeActivity2.receiverListOne.getPersonList(7);
        intent.putParcelableArrayListExtra("selectedItems", receiverPersonList);
        startActivityForResult(intent, REQUEST_SELECT_CLAZZ);
    }


    /**
     * Organization contacts picker. It uses slot 0 and the department list read with true, which
     * the REQUEST_ADD_GROUP_MEMBER result writes back with the same slot and flag.
     */
    private void openAddGroupMemberByOrg() {
        Intent intent = new Intent(SelReceiverActivity.this, AddGroupMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "addGroupMember");
        bundle.putParcelableArrayList("selectedItems", CreateNoticeActivity2.receiverListOne.getPersonList(0));
        bundle.putParcelableArrayList("selectedDeptItems", CreateNoticeActivity2.receiverListOne.getDepartmentList(true));
        bundle.putBoolean("onlyChoicePerson", false);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_ADD_GROUP_MEMBER);
    }

    /**
     * Opens AddGroupMemberActivity, unlike openDeptSelector's TeamListFragment, but it shares slot
     * 9, the false department list and request code 4, so both pickers write the same selection.
     */
    private void openMyContacts() {
        Intent intent = new Intent(SelReceiverActivity.this, AddGroupMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "addGroupMember");
        bundle.putParcelableArrayList("selectedItems", CreateNoticeActivity2.receiverListOne.getPersonList(9));
        bundle.putParcelableArrayList("selectedDeptItems", CreateNoticeActivity2.receiverListOne.getDepartmentList(false));
        bundle.putBoolean("onlyChoicePerson", false);
        bundle.putInt(ExtraConstants.EXTRA_SOURCE, ExtraConstants.FROM_NOTICE_CONTACTS);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_SELECT_DEPT);
    }


    /**
     * 打开群组选择
     */

    private void openGroupSelector() {
        // Group picker for the plain group button, sending the same extras and request code as
        // openGroupSelectorGl.
        Intent intent = new Intent(SelReceiverActivity.this, SelGroupReceiverActivity.class);
        ArrayList<Group> receiverGroupList = CreateNoticeActivity2.receiverListOne.list_group;
        intent.putParcelableArrayListExtra("selectedGroupItems", receiverGroupList);
        ArrayList<ContactPersonInfo> receiverPersonList = CreateNoticeActivity2.receiverListOne.getPersonList(6);
        intent.putParcelableArrayListExtra("selectedItems", receiverPersonList);
        intent.putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_NOTICE);
        startActivityForResult(intent, REQUEST_SELECT_GROUP);
    }


    /**
     * Each branch matches a request code, writes the returned picks into the matching
     * receiverListOne slot, and counts them. A non-zero count closes this screen; zero calls
     * headerView.resetSelection so the user can pick again. Some branches also require RESULT_OK,
     * while others act on any result that carries data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_GROUP_MEMBER && data != null && resultCode == RESULT_OK) {
            ArrayList<ContactPersonInfo> persons = data.getParcelableArrayListExtra("selectedItems");
            // Falls back to ContactSelectionHolder when the picker returned no person list in the
            // intent, taking whatever it holds.
            if (persons == null) {
                persons = ContactSelectionHolder.getSelectedPersons(true);
            }
            ArrayList<ContactsDepartmentInfo> depts = data.getParcelableArrayListExtra("selectedDeptItems");
            // Returns without finishing or resetting when neither list is present; an empty but
            // non-null list still counts as a result and replaces the slot.
            if (persons == null && depts == null) {
                return;
            }
            int count = 0;
            if (persons != null) {
                CreateNoticeActivity2.receiverListOne.setPersonList(persons, 0);
                count += persons.size();
            }
            if (depts != null) {
                CreateNoticeActivity2.receiverListOne.setDepartmentInfoList(depts, true);
                count += depts.size();
            }
            // Example: 2 persons and 1 department give count 3, so the screen finishes; two empty
            // lists give 0, and the header selection is reset.
            if (count != 0) {
                finish();
            } else {
                headerView.resetSelection();
            }
        } else if (requestCode == REQUEST_SELECT_DEPT && data != null && resultCode == RESULT_OK) {
            // Shared by openDeptSelector and openMyContacts. It writes slot 9 and the department
            // list with false, mirroring what both openers read.
            ArrayList<ContactPersonInfo> persons = data.getParcelableArrayListExtra("selectedItems");
            if (persons == null) {
                persons = ContactSelectionHolder.getSelectedPersons(true);
            }
            ArrayList<ContactsDepartmentInfo> depts = data.getParcelableArrayListExtra("selectedDeptItems");
            if (persons == null && depts == null) {
                return;
            }
            int count = 0;
            if (persons != null) {
                CreateNoticeActivity2.receiverListOne.setPersonList(persons, 9);
                count += persons.size();
            }

            if (depts != null) {
                CreateNoticeActivity2.receiverListOne.setDepartmentInfoList(depts, false);
                count += depts.size();
            }
            if (count != 0) {
                finish();
            } else {
                headerView.resetSelection();
            }
        } else if (requestCode == REQUEST_SELECT_GROUP && data != null) {
            // Returned groups replace list_group entirely, and persons replace slot 6; the count
            // adds both sizes.
            int count = 0;
            ArrayList<ContactPersonInfo> persons = data.getParcelableArrayListExtra("selectedItems");
            ArrayList<Group> groups = data.getParcelableArrayListExtra("selectedGroupItems");
            if (groups != null) {
                CreateNoticeActivity2.receiverListOne.list_group.clear();
                CreateNoticeActivity2.receiverListOne.list_group.addAll(groups);
                count += groups.size();
            }
            if (persons != null) {
                CreateNoticeActivity2.receiverListOne.setPersonList(persons, 6);
                count += persons.size();
            }
            if (count != 0) {
                finish();
            } else {
                headerView.resetSelection();
            }
        } else if (requestCode == REQUEST_SELECT_CLAZZ && data != null) {
            // Returned classes replace list_clazz entirely, and persons replace slot 7, using the
            // same count rule as groups.
            int count = 0;
            ArrayList<ContactPersonInfo> persons = data.getParcelableArrayListExtra("selectedItems");
            ArrayList<Clazz> clazzs = data.getParcelableArrayListExtra("selectedClazzItems");
            if (clazzs != null) {
                CreateNoticeActivity2.receiverListOne.list_clazz.clear();
                CreateNoticeActivity2.receiverListOne.list_clazz.addAll(clazzs);
                count += clazzs.size();
            }
            if (persons != null) {
                CreateNoticeActivity2.receiverListOne.setPersonList(persons, 7);
                count += persons.size();
            }
            if (count != 0) {
                finish();
            } else {
                headerView.resetSelection();
            }
        } else if (requestCode == REQUEST_SELECT_PERSON && data != null) {
            // Writes slot 12 from "selectedItems"; a null list gives count 0 and a header reset.
            int count = 0;
            ArrayList<ContactPersonInfo> selectedItems = data.getParcelableArrayListExtra("selectedItems");
            if (selectedItems != null) {
                CreateNoticeActivity2.receiverListOne.setPersonList(selectedItems, 12);
                count += selectedItems.size();
            }
            if (count != 0) {
                finish();
            } else {
                headerView.resetSelection();
            }
        } else if (requestCode == REQUEST_SEARCH_PERSON && data != null && resultCode == RESULT_OK) {
            // A null list returns without resetting the header; otherwise slot 11 is replaced and
            // the screen finishes when the list is non-empty.
            int count = 0;
            ArrayList<ContactPersonInfo> persons = data.getParcelableArrayListExtra("selectedItems");
            if (persons == null) {
                return;
            }
            if (persons != null) {
                CreateNoticeActivity2.receiverListOne.setPersonList(persons, 11);
                count += persons.size();
            }
            if (count != 0) {
                finish();
            } else {
                headerView.resetSelection();
            }
        } else if (requestCode == REQUEST_CHAT_GROUP && resultCode == RESULT_OK && data != null) {
            // Returned persons are added to slot 9 through addPersonList. Each returned
            // ConversationInfo becomes an AttChatGroup added with addItem, and count then equals
            // the number of groups.
            int count = 0;
            ArrayList<ConversationInfo> groups = data.getParcelableArrayListExtra("selectedItems");
            ArrayList<ContactPersonInfo> persons = data.getParcelableArrayListExtra("selectedPersonItems");
            if (persons != null && persons.size() > 0) {
                CreateNoticeActivity2.receiverListOne.addPersonList(persons, 9);
                count += persons.size();
            }
            if (groups != null && groups.size() > 0) {
                count = groups.size();
                // Copies only the non-empty id, title and picture list into each AttChatGroup; the
                // picture list is copied into a new ArrayList.
                for (ConversationInfo conversationInfo : groups) {
                    AttChatGroup attChatGroup = new AttChatGroup();
                    if (conversationInfo.getId() != null && !conversationInfo.getId().equals(""))
                        attChatGroup.setGroupId(conversationInfo.getId());
                    if (conversationInfo.getTitle() != null && !conversationInfo.getTitle().equals(""))
                        attChatGroup.setGroupName(conversationInfo.getTitle());
                    if (conversationInfo.getListPic() != null && !conversationInfo.getListPic().isEmpty())
                        attChatGroup.setListPic(new ArrayList<String>(conversationInfo.getListPic()));
                    CreateNoticeActivity2.receiverListOne.addItem(attChatGroup);
                }
            }
            if (count != 0) {
                finish();
            } else {
                headerView.resetSelection();
            }
        } else if (requestCode == REQUEST_PERSON_GROUP && data != null) {
            int count = 0;
            // Picks come from ContactSelectionHolder, read with true, not from the intent, and
            // replace slot 13.
            ArrayList<ContactPersonInfo> persons = ContactSelectionHolder.getSelectedPersons(true);
            if (persons != null) {
                CreateNoticeActivity2.receiverListOne.setPersonList(persons, 13);
                count += persons.size();
            }
            if (count != 0) {
                finish();
            } else {
                headerView.resetSelection();
            }
        } else if (requestCode == REQUEST_FOLLOWERS && data != null) {
            // Like the person-group branch, picks come from ContactSelectionHolder and replace
            // slot 14.
            ArrayList<ContactPersonInfo> followers = ContactSelectionHolder.getSelectedPersons(true);
            int count = 0;
            if (followers != null) {
                CreateNoticeActivity2.receiverListOne.setPersonList(followers, 14);
                count += followers.size();
            }
            if (count != 0) {
                finish();
            } else {
                headerView.resetSelection();
            }
        } else if (requestCode == REQUEST_ATTENTION && data != null) {
            int count = 0;
            // Unlike followers, attention picks are read from the returned intent and replace slot
            // 15.
            ArrayList<ContactPersonInfo> attentions = data.getParcelableArrayListExtra("selectedItems");
            if (attentions != null) {
                CreateNoticeActivity2.receiverListOne.setPersonList(attentions, 15);
                count += attentions.size();
            }
            if (count != 0) {
                finish();
            } else {
                headerView.resetSelection();
            }
        }
    }

    /**
     * Handles taps on history rows: it turns the stored JSON back into a receiver and adds it to
     * the shared selection.
     */
    private class HistoryItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Header rows were added without data objects, so getItemAtPosition returns null for
            // the search bar and buttons, and those taps are ignored.
            NotifyHistory history = (NotifyHistory) parent.getItemAtPosition(position);
            if (history != null) {
                handleHistoryItem(history);
                // Finishes after any non-null history row, even when the item was already selected
                // and nothing was added.
                finish();
            }
        }

        /**
         * Chooses the model class by target type: 1 Group, 2 ContactsDepartmentInfo, 3
         * ContactPersonInfo, 4 Clazz, 5 AttChatGroup, 6 a list of nested history items. Each type
         * skips an item already in its list; empty JSON and other types add nothing.
         */
        private void handleHistoryItem(NotifyHistory history) {
            if (history == null) {
                return;
            }
            int type = history.getTargetType();
            if (type == 1) {
                String json = history.getJson();
                if (!StringUtils2.isEmpty(json)) {
                    Group group = JsonParser.getInstance().fromJson(json, Group.class);
                    // Duplicate check by group id; return leaves only this call, so within a
                    // type-6 record the remaining nested items are still processed.
                    for (Group item : CreateNoticeActivity2.receiverListOne.list_group) {
                        if (item.getId().equals(group.getId())) {
                            return;
                        }
                    }
                    CreateNoticeActivity2.receiverListOne.addItem(group);
                }
            } else if (type == 3) {
                String json = history.getJson();
                if (!StringUtils2.isEmpty(json)) {
                    ContactPersonInfo person = JsonParser.getInstance().fromJson(json, ContactPersonInfo.class);
                    // Persons are compared with equals rather than by id, so duplicate detection
                    // follows ContactPersonInfo.equals.
                    for (ContactPersonInfo item : CreateNoticeActivity2.receiverListOne.list_person) {
                        if (person.equals(item)) {
                            return;
                        }
                    }
                    CreateNoticeActivity2.receiverListOne.addItem(person);
                }
            } else if (type == 2) {
                String json = history.getJson();
                if (!StringUtils2.isEmpty(json)) {
                    ContactsDepartmentInfo dept = JsonParser.getInstance().fromJson(json, ContactsDepartmentInfo.class);
                    for (ContactsDepartmentInfo item : CreateNoticeActivity2.receiverListOne.list_dept) {
                        if (item.getId().equals(dept.getId())) {
                            return;
                        }
                    }
                    CreateNoticeActivity2.receiverListOne.addItem(dept);
                }
            } else if (type == 5) {
                String json = history.getJson();
                if (!StringUtils2.isEmpty(json)) {
                    AttChatGroup group = JsonParser.getInstance().fromJson(json, AttChatGroup.class);
                    for (AttChatGroup item : CreateNoticeActivity2.receiverListOne.list_chat_group) {
                        if (item.getGroupId().equals(group.getGroupId())) {
                            return;
                        }
                    }
                    CreateNoticeActivity2.receiverListOne.addItem(group);
                }
            } else if (type == 4) {
                String json = history.getJson();
                if (!StringUtils2.isEmpty(json)) {
                    Clazz clazz = JsonParser.getInstance().fromJson(json, Clazz.class);
                    for (Clazz item : CreateNoticeActivity2.receiverListOne.list_clazz) {
                        // Classes are matched on courseid, and a duplicate also shows a toast
                        // before returning.
                        if (item.courseid.equals(clazz.courseid)) {
                            ToastUtils2.showText(SelReceiverActivity.this, "已添加过");
                            return;
                        }
                    }
                    CreateNoticeActivity2.receiverListOne.addItem(clazz);
                }
            } else if (type == 6) {
                //混合记录：逐个处理其中包含的历史项
                String json = history.getJson();
                if (!StringUtils2.isEmpty(json)) {
                    // The outer JSON is only checked for emptiness; the nested items come from
                    // getListReceverGroup, and each is handled recursively with its own type and
                    // duplicate check.
                    for (NotifyHistory notifyHistory : history.getListReceverGroup()) {
                        handleHistoryItem(notifyHistory);
                    }
                }
            }
        }
    }
}

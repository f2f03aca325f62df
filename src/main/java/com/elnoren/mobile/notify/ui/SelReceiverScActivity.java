/*
 * Lets the user pick receivers for a notice from several sources: contacts, groups, classes, chat
 * groups, self-built groups, followers, a person search and a list of recent receivers. A header
 * row of source titles and the recent-receiver list share one ListView; a tapped title starts a
 * picker activity or fragment with a request code. Each picker is seeded from a slot of the static
 * CreateNoticeActivity2.receiverListTwo, and onActivityResult writes the picked items back into
 * that same slot. The activity finishes once a result brings back at least one item; otherwise it
 * resets the header and stays open.
 */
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
import com.elnoren.mobile.contacts.ui.AddMemberActivity;
import com.elnoren.mobile.contacts.ui.AllPersonSearchActivity;
import com.elnoren.mobile.contacts.ui.AttentionSelectActivity;
import com.elnoren.mobile.contacts.ui.TeamListFragment;
import com.elnoren.mobile.fanya.ui.SelClazzReceiverActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.AddGroupMemberActivity;
import com.elnoren.mobile.common.PrefsUtil;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.notify.NotifyHistory;
import com.elnoren.mobile.notify.NotifyHistoryAdapter;
import com.elnoren.mobile.notify.dao.NotifyHistoryLoader;
import com.elnoren.mobile.notify.widget.NotifyHeaderView;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.common.JsonParser;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

public class SelReceiverScActivity extends AppBaseActivity implements View.OnClickListener {
    /**
     * Each request code is matched by exactly one branch of onActivityResult, so the values must
     * stay distinct; a new picker needs both a code here and a matching branch there.
     */
    public static final int REQUEST_GROUP = 1;
    public static final int REQUEST_ORGANIZATION = 2;
    public static final int REQUEST_CLAZZ = 3;
    public static final int REQUEST_DEPARTMENT = 4;
    public static final int REQUEST_PERSON_LIST = 5;
    public static final int REQUEST_SEARCH = 6;
    public static final int REQUEST_CHAT_GROUP = 7;
    public static final int REQUEST_PERSON_GROUP = 8;
    public static final int REQUEST_FOLLOWER = 9;
    public static final int REQUEST_ATTENTION = 10;

    private NotifyHeaderView headerView;
    private ListView historyList;
    private NotifyHistoryLoader historyLoader;
    private NotifyHistoryAdapter historyAdapter;
    /**
     * Backing list handed to historyAdapter; loadHistory fills it in place and then notifies the
     * adapter, so it must not be replaced by another list object.
     */
    private List<NotifyHistory> histories;
    /**
     * Built in onCreate before initViews runs, because initViews passes it straight to the header
     * view.
     */
    private String[] headerTitles;
    /**
     * Read from the "mFrom" extra, defaulting to 0; only the value 1 changes which header titles
     * are shown.
     */
    private int fromSource;
    private SearchBar searchBar;
    private String rights;
    private UserInfo currentUser;
    private String candidateSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sel_receiver);
        // Inflated here, ahead of initViews, because initViews adds it to the list as its first
        // header and registers this activity as its click listener.
        searchBar = (SearchBar) getLayoutInflater().inflate(R.layout.search_bar_normal, null);
        fromSource = getIntent().getIntExtra("mFrom", 0);
        currentUser = LoginManager.getInstance(this).getCurrentUser();
        rights = PrefsUtil.getString(getBaseContext(), "rights", "500");
        candidateSetting = PrefsUtil.getString(getBaseContext(), "sendCandidate_xr", "0");

        if (fromSource == 1) {
            if ("100".equals(candidateSetting)) {
                headerTitles = new String[]{getString(R.string.pcenter_message_root_contacts), getString(R.string.pcenter_message_SendWeChat_SelectGroup), getString(R.string.pcenter_notes_group_addmember_MyGrouChat)};
            } else {
                headerTitles = new String[]{getString(R.string.pcenter_message_root_contacts), getString(R.string.pcenter_message_SendWeChat_SelectGroup), getString(R.string.pcenter_notes_group_addmember_MyGrouChat)};
            }
        } else {
            if (currentUser.getUnitId().equals("1385")) {
                if ("100".equals(candidateSetting)) {
                    headerTitles = new String[]{getString(R.string.pcenter_message_root_contacts), getString(R.string.pcenter_message_SendWeChat_SelectGroup), getString(R.string.pcenter_notes_group_addmember_MyGrouChat)};
                } else {
                    headerTitles = new String[]{getString(R.string.pcenter_message_root_contacts), getString(R.string.pcenter_message_SendWeChat_SelectGroup), getString(R.string.pcenter_notes_group_addmember_MyGrouChat)};
                }
            } else {
                // Integer.parseInt throws NumberFormatException if the stored rights string is not
                // a number, and that would stop onCreate.
                if (currentUser.getCopyRight() >= Integer.parseInt(rights)) {
                    headerTitles = new String[]{getString(R.string.pcenter_message_root_contacts), getString(R.string.pcenter_message_SendWeChat_SelectGroup_gl),
                            (getString(R.string.pcenter_message_SendWeChat_myclass_gl))};
                } else {
                    headerTitles = new String[]{getString(R.string.pcenter_message_root_contacts), getString(R.string.pcenter_message_SendWeChat_SelectGroup_gl),
                            (getString(R.string.pcenter_message_SendWeChat_myclass_gl))};
                }
            }
        }
        // Must exist before initViews, because initViews ends by calling loadHistory, which reads
        // from this loader.
        historyLoader = new NotifyHistoryLoader(this);//历史list
        initViews();
    }

    private void initViews() {
        Button btnLeft = (Button) findViewById(R.id.btnLeft);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvTitle.setText(getString(R.string.pcenter_contents_selectReceiver));
        historyList = (ListView) findViewById(R.id.lvHistory);
        histories = new ArrayList<NotifyHistory>();
        headerView = new NotifyHeaderView(this);
        // The titles set here are the strings the click listener below compares against.
        headerView.setData(headerTitles);
        // The tapped title is compared with string resources, one by one. A title that matches
        // none of them, or that matches the friends entry, does nothing. The plain and "_gl"
        // variants of the group and class entries lead to pickers built the same way.
        headerView.setOnHeaderClickListener(new NotifyHeaderView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(String title) {
                if (StringUtils2.isEqual(getString(R.string.pcenter_message_SendWeChat_SelectGroup), title)) {
                    openGroupPicker();
                } else if (StringUtils2.isEqual(getString(R.string.pcenter_message_SendWeChat_OrganizationContacts), title)) {
                    openOrganizationSelector();
                } else if (StringUtils2.isEqual(getString(R.string.pcenter_message_SendWeChat_MyContacts), title)) {
                    openContactsSelector();
                } else if (StringUtils2.isEqual(getString(R.string.pcenter_message_SendWeChat_myclass), title)) {
                    openClazzSelector();
                } else if (StringUtils2.isEqual(getString(R.string.pcenter_message_SendWeChat_MyFriends), title)) {//我的好友
                    // 我的好友没有对应的选择页面
                } else if (StringUtils2.isEqual(getString(R.string.pcenter_notes_group_addmember_MyGrouChat), title)) {//我的群组
                    openChatGroupSelector();
                } else if (StringUtils2.isEqual(getString(R.string.pcenter_message_my_Persongroup), title)) {//我的自建
                    openPersonGroupSelector();
                } else if (StringUtils2.isEqual(getString(R.string.pcenter_message_my_attention), title)) {
                    openFollowerSelector();
                } else if (StringUtils2.isEqual(getString(R.string.pcenter_message_attention_my), title)) {
                    openAttentionSelector();
                } else if (StringUtils2.isEqual(getString(R.string.pcenter_message_SendWeChat_SelectGroup_gl), title)) {//选择群组
                    openGroupReceiver();
                } else if (StringUtils2.isEqual(getString(R.string.pcenter_message_SendWeChat_myclass_gl), title)) {
                    openClassSelector();
                } else if (StringUtils2.isEqual(getString(R.string.pcenter_message_root_contacts), title)) {//通讯录
                    openContactSelector();
                }
            }
        });
        // The search bar and the header are added before the adapter is set. Their positions
        // therefore come first in the list, and a click on them yields no history item (see
        // HistoryItemClickListener).
        searchBar.setOnClickListener(this);
        historyList.addHeaderView(searchBar);
        historyList.addHeaderView(headerView);
        historyAdapter = new NotifyHistoryAdapter(this, histories);
        historyList.setAdapter(historyAdapter);
        historyList.setOnItemClickListener(new HistoryItemClickListener());
        loadHistory();
    }

    /**
     * Opens the contacts picker as a fragment through startFragmentForResult. The picker is seeded
     * with slot 9 persons and with the departments from getDepartmentList(false), and it shares
     * REQUEST_DEPARTMENT with openContactsSelector, so both results go through the same branch.
     */
    private void openContactSelector() {
        //联系人
        Intent intent = new Intent(SelReceiverScActivity.this, TeamListFragment.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        bundle.remove("dept");
        bundle.putInt(ExtraConstants.EXTRA_FROM3, ExtraConstants.SOURCE_NOTICE);
        bundle.putInt("newTeamDept", 2);
        bundle.putString("from", "addGroupMember");
        bundle.putParcelableArrayList("selectedItems", CreateNoticeActivity2.receiverListTwo.getPersonList(9));
        bundle.putParcelableArrayList("selectedDeptItems", CreateNoticeActivity2.receiverListTwo.getDepartmentList(false));
        bundle.putBoolean("onlyChoicePerson", false);
        bundle.putInt("fromNotice", 1);
        // Clears the shared holder before launching. If the result carries no "selectedItems", the
        // REQUEST_DEPARTMENT branch falls back to this holder, and clearing it keeps persons from
        // an earlier picker out of that fallback.
        ContactSelectionHolder.setSelectedPersons(new ArrayList<ContactPersonInfo>());
        if (currentUser.getUnitId().equals("1385")) {
            bundle.putInt("fromType", 0);
        } else {
            if (currentUser.getCopyRight() >= Integer.parseInt(rights)) {
                bundle.putInt("fromType", 0);//管理员
            } else {
                bundle.putInt("fromType", 1); //普通
            }
        }
        intent.putExtras(bundle);
        startFragmentForResult(intent, REQUEST_DEPARTMENT);
    }

    /**
     * Opens the class picker, seeded with the classes already chosen and with the persons in slot
     * 7; its result replaces both in the REQUEST_CLAZZ branch.
     */
    private void openClassSelector() {
        Intent intent = new Intent(this, SelClazzReceiverActivity.class);
        intent.putExtra("selectedClazzItems", CreateNoticeActivity2.receiverListTwo.list_clazz);
        intent.putParcelableArrayListExtra("selectedItems", CreateNoticeActivity2.receiverListTwo.getPersonList(7));
        startActivityForResult(intent, REQUEST_CLAZZ);
    }

    /**
     * Opens the group picker, seeded with the groups already chosen and with the persons in slot
     * 6; the REQUEST_GROUP branch overwrites both from the result.
     */
    private void openGroupReceiver() {
        Intent intent = new Intent(this, SelGroupReceiverActivity.class);
        intent.putParcelableArrayListExtra("selectedGroupItems", CreateNoticeActivity2.receiverListTwo.list_group);
        intent.putParcelableArrayListExtra("selectedItems", CreateNoticeActivity2.receiverListTwo.getPersonList(6));
        intent.putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_NOTICE);
        startActivityForResult(intent, REQUEST_GROUP);
    }

    /**
     * Opens the follower list in choice mode with check-all enabled. The picked persons come back
     * through ContactSelectionHolder, not through the result intent.
     */
    private void openFollowerSelector() {
        Intent intent = new Intent(this, AttentionSelectActivity.class);
        intent.putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_NOTICE);
        intent.putExtra("choiceModel", true);
        intent.putExtra("isfollower", 1);
        intent.putExtra("checkAll", 1);
        // Each person seeded from slot 14 gets type 0 before being passed to the picker.
        ArrayList<ContactPersonInfo> datas = CreateNoticeActivity2.receiverListTwo.getPersonList(14);
        for (ContactPersonInfo item : datas) {
            item.setType(0);
        }
        intent.putParcelableArrayListExtra("selectedItems", datas);
        startFragmentForResult(intent, REQUEST_FOLLOWER);
    }

    /**
     * Same picker as openFollowerSelector, but with isfollower 0 and no check-all. Its result is
     * read from the intent's "selectedItems" and stored in slot 15.
     */
    private void openAttentionSelector() {
        Intent intent = new Intent(this, AttentionSelectActivity.class);
        intent.putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_NOTICE);
        intent.putExtra("choiceModel", true);
        intent.putExtra("isfollower", 0);
        ArrayList<ContactPersonInfo> datas = CreateNoticeActivity2.receiverListTwo.getPersonList(15);
        for (ContactPersonInfo item : datas) {
            item.setType(0);
        }
        intent.putParcelableArrayListExtra("selectedItems", datas);
        startFragmentForResult(intent, REQUEST_ATTENTION);
    }

    /**
     * Opens the member picker for self-built groups. The persons from slot 13 are seeded with type
     * 0, and the result is read back from ContactSelectionHolder.
     */
    private void openPersonGroupSelector() {
        Intent intent = new Intent(this, AddMemberActivity.class);
        intent.putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_NOTICE);
        intent.putExtra("isAddMember", true);
        intent.putExtra("showSearchHeader", true);
        ArrayList<ContactPersonInfo> datas = CreateNoticeActivity2.receiverListTwo.getPersonList(13);
        for (ContactPersonInfo item : datas) {
            item.setType(0);
        }
        intent.putParcelableArrayListExtra("selectedItems", datas);
        startFragmentForResult(intent, REQUEST_PERSON_GROUP);
    }

    /**
     * Loads the current user's history, sorts it newest first by update time, shows the history
     * header if there is any, and appends at most 30 entries to the adapter's list.
     */
    private void loadHistory() {
        String uid = LoginManager.getInstance(this).getCurrentUser().getId();
        List<NotifyHistory> historylist = historyLoader.getHistoryList(uid);

        //按更新时间从新到旧冒泡排序，相邻两项前者更早则交换
        for (int i = 0; i < historylist.size() - 1; i++) {
            // Bubble sort, descending: an earlier item that is older than the one after it swaps
            // with it. Example: times [5, 9, 7]. The first pass swaps 5 and 9, giving [9, 5, 7],
            // then swaps 5 and 7, giving [9, 7, 5]. The second pass finds 9 > 7 and stops. The
            // list returned by the loader must support set().
            for (int k = 0; k < historylist.size() - 1 - i; k++) {
                NotifyHistory notifyHistory1 = historylist.get(k);
                NotifyHistory notifyHistory2 = historylist.get(k + 1);
                System.out.println(notifyHistory1.getUpdateTime() + " : " + notifyHistory2.getUpdateTime());
                if (notifyHistory1.getUpdateTime() < notifyHistory2.getUpdateTime()) {
                    historylist.set(k, notifyHistory2);
                    historylist.set(k + 1, notifyHistory1);
                }
            }
        }

        // The second header section stays hidden unless at least one history entry exists.
        if (!historylist.isEmpty()) {
            headerView.getLlheader2().setVisibility(View.VISIBLE);//有history显示
        }

        // subList is only a view of the sorted list, but addAll copies its first 30 entries, which
        // after the sort are the 30 most recent ones.
        if (historylist.size() > 30) {
            historylist = historylist.subList(0, 30);
            histories.addAll(historylist);
        } else {
            histories.addAll(historylist);
        }
        for (NotifyHistory item : histories) {
            System.out.println(item.getUpdateTime());
        }
        // Without this call the ListView would not show the entries just appended to histories.
        historyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only the search bar is registered with this listener. The search starts from this
        // activity's own extras (or an empty bundle when there are none), so values such as
        // "mFrom" are passed along. Slot 11 supplies the preselected persons and their count.
        if (v == searchBar) {
            Intent intent = new Intent(this, AllPersonSearchActivity.class);
            Bundle bundle = getIntent().getExtras();
            if (bundle == null) {
                bundle = new Bundle();
            }
            ArrayList<ContactPersonInfo> persons = CreateNoticeActivity2.receiverListTwo.getPersonList(11);
            bundle.putInt("selCount", persons.size());
            bundle.putParcelableArrayList("selectedItems", persons);
            bundle.putInt(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_NOTICE_SEARCH);
            bundle.putBoolean("showContacts", true);
            bundle.putBoolean("choiceModel", true);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_SEARCH);
        }
    }

    /**
     * Opens the chat-group list in person-only choice mode with no preselection. Chosen
     * conversations and persons come back as two separate extras.
     */
    private void openChatGroupSelector() {
        Intent intent = new Intent(this, MyChatGroupsActivity.class);
        intent.putExtra("choiceModel", true);
        intent.putExtra("onlyChoicePerson", true);
        intent.putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_NOTICE);
        startActivityForResult(intent, REQUEST_CHAT_GROUP);
    }

    /**
     * Builds the same intent as openClassSelector and is reached from the plain "my class" title.
     */
    private void openClazzSelector() {
        Intent intent = new Intent(this, SelClazzReceiverActivity.class);
        intent.putExtra("selectedClazzItems", CreateNoticeActivity2.receiverListTwo.list_clazz);
        intent.putParcelableArrayListExtra("selectedItems", CreateNoticeActivity2.receiverListTwo.getPersonList(7));
        startActivityForResult(intent, REQUEST_CLAZZ);
    }

    /**
     * Opens the organization member picker, seeded with slot 0 persons and with the departments
     * from getDepartmentList(true); the REQUEST_ORGANIZATION branch writes the result back to the
     * same places.
     */
    private void openOrganizationSelector() {
        Intent intent = new Intent(this, AddGroupMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "addGroupMember");
        bundle.putParcelableArrayList("selectedItems", CreateNoticeActivity2.receiverListTwo.getPersonList(0));
        bundle.putParcelableArrayList("selectedDeptItems", CreateNoticeActivity2.receiverListTwo.getDepartmentList(true));
        bundle.putBoolean("onlyChoicePerson", false);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_ORGANIZATION);
    }

    /**
     * Activity-based contacts picker: slot 9 persons plus the departments from
     * getDepartmentList(false), tagged with the notice source. It returns through the
     * REQUEST_DEPARTMENT branch.
     */
    private void openContactsSelector() {
        //联系人
        Intent intent = new Intent(SelReceiverScActivity.this, AddGroupMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "addGroupMember");
        bundle.putParcelableArrayList("selectedItems", CreateNoticeActivity2.receiverListTwo.getPersonList(9));
        bundle.putParcelableArrayList("selectedDeptItems", CreateNoticeActivity2.receiverListTwo.getDepartmentList(false));
        bundle.putBoolean("onlyChoicePerson", false);
        bundle.putInt(ExtraConstants.EXTRA_FROM3, ExtraConstants.SOURCE_NOTICE);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_DEPARTMENT);
    }

    /**
     * Builds the same intent as openGroupReceiver and is reached from the plain "select group"
     * title.
     */
    private void openGroupPicker() {
        Intent intent = new Intent(this, SelGroupReceiverActivity.class);
        intent.putParcelableArrayListExtra("selectedGroupItems", CreateNoticeActivity2.receiverListTwo.list_group);
        intent.putParcelableArrayListExtra("selectedItems", CreateNoticeActivity2.receiverListTwo.getPersonList(6));
        intent.putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_NOTICE);
        startActivityForResult(intent, REQUEST_GROUP);
    }

    /**
     * Routes each picker's result into its slot of receiverListTwo. count adds up everything
     * stored: any non-zero total finishes this screen, and zero resets the header. Only the
     * organization, department, search and chat-group branches require RESULT_OK; the other
     * branches accept any result code as long as data is present.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int count = 0;

        // Persons come from the intent, or from the shared holder when the intent has none. If
        // both persons and departments are missing, the method returns early and neither finishes
        // nor resets. Example: 2 persons and 1 department give a count of 3, and the screen
        // finishes.
        if (requestCode == REQUEST_ORGANIZATION && data != null && resultCode == RESULT_OK) {//成员
            ArrayList<ContactPersonInfo> persons = data.getParcelableArrayListExtra("selectedItems");
            if (persons == null) {
                persons = ContactSelectionHolder.getSelectedPersons(true);
            }
            ArrayList<ContactsDepartmentInfo> depts = data.getParcelableArrayListExtra("selectedDeptItems");
            if (persons == null && depts == null) {
                return;
            }
            if (persons != null) {
                // setPersonList stores into slot 0 and setDepartmentInfoList uses the flag true,
                // matching the way openOrganizationSelector seeded the picker.
                CreateNoticeActivity2.receiverListTwo.setPersonList(persons, 0);
                count += persons.size();
            }
            if (depts != null) {
                CreateNoticeActivity2.receiverListTwo.setDepartmentInfoList(depts, true);
                count += depts.size();
            }
            if (count != 0) {
                finish();
            } else {
                headerView.reset();
            }
        } else if (requestCode == REQUEST_DEPARTMENT && data != null && resultCode == RESULT_OK) {
            ArrayList<ContactPersonInfo> persons = data.getParcelableArrayListExtra("selectedItems");
            if (persons == null) {
                persons = ContactSelectionHolder.getSelectedPersons(true);
            }
            ArrayList<ContactsDepartmentInfo> depts = data.getParcelableArrayListExtra("selectedDeptItems");
            if (persons == null && depts == null) {
                return;
            }
            if (persons != null) {
                CreateNoticeActivity2.receiverListTwo.setPersonList(persons, 9);
                count += persons.size();
            }
            if (depts != null) {
                CreateNoticeActivity2.receiverListTwo.setDepartmentInfoList(depts, false);
                count += depts.size();
            }
            if (count != 0) {
                finish();
            } else {
                headerView.reset();
            }
        } else if (requestCode == REQUEST_GROUP && data != null) {//群组
            ArrayList<ContactPersonInfo> persons = data.getParcelableArrayListExtra("selectedItems");
            ArrayList<Group> groups = data.getParcelableArrayListExtra("selectedGroupItems");
            if (groups != null) {
                CreateNoticeActivity2.receiverListTwo.list_group.clear();
                CreateNoticeActivity2.receiverListTwo.list_group.addAll(groups);
                count += groups.size();
            }
            if (persons != null) {
                CreateNoticeActivity2.receiverListTwo.setPersonList(persons, 6);
                count += persons.size();
            }
            if (count != 0) {
                finish();
            } else {
                headerView.reset();
            }

        } else if (requestCode == REQUEST_CLAZZ && data != null) {//添加班级成员
            // Classes replace list_clazz in the same way and persons go to slot 7. An empty list
            // from the picker clears the previous choice and, with no persons, resets the header.
            ArrayList<ContactPersonInfo> persons = data.getParcelableArrayListExtra("selectedItems");
            ArrayList<Clazz> clazzs = data.getParcelableArrayListExtra("selectedClazzItems");
            if (clazzs != null) {
                CreateNoticeActivity2.receiverListTwo.list_clazz.clear();
                CreateNoticeActivity2.receiverListTwo.list_clazz.addAll(clazzs);
                count += clazzs.size();
            }
            if (persons != null) {
                CreateNoticeActivity2.receiverListTwo.setPersonList(persons, 7);
                count += persons.size();
            }
            if (count != 0) {
                finish();
            } else {
                headerView.reset();
            }

        } else if (requestCode == REQUEST_PERSON_LIST && data != null) {//联系人
            // Persons returned under this code are stored in slot 12.
            ArrayList<ContactPersonInfo> persons = data.getParcelableArrayListExtra("selectedItems");
            if (persons != null) {
                CreateNoticeActivity2.receiverListTwo.setPersonList(persons, 12);
                count += persons.size();
            }
            if (count != 0) {
                finish();
            } else {
                headerView.reset();
            }

        } else if (requestCode == REQUEST_SEARCH && data != null && resultCode == RESULT_OK) {//单选and多选
            // A missing list returns without a reset; an empty list gives a count of 0, and the
            // header is reset.
            ArrayList<ContactPersonInfo> persons = data.getParcelableArrayListExtra("selectedItems");
            if (persons == null) return;
            if (persons != null) {
                CreateNoticeActivity2.receiverListTwo.setPersonList(persons, 11);
                count += persons.size();
            }
            if (count != 0) {
                finish();
            } else {
                headerView.reset();
            }

        } else if (requestCode == REQUEST_CHAT_GROUP && resultCode == RESULT_OK && data != null) {
            //群聊返回data
            ArrayList<ConversationInfo> conversations = data.getParcelableArrayListExtra("selectedItems");
            // Persons are appended to slot 9 through addPersonList rather than replacing it,
            // unlike the other branches.
            ArrayList<ContactPersonInfo> persons = data.getParcelableArrayListExtra("selectedPersonItems");
            if (persons != null && persons.size() > 0) {
                CreateNoticeActivity2.receiverListTwo.addPersonList(persons, 9);
                count += persons.size();
            }
            if (conversations != null && conversations.size() > 0) {
                // Assigns the conversation count instead of adding it. The total is non-zero
                // either way, so the finish decision is the same.
                count = conversations.size();
                // Each conversation becomes an AttChatGroup holding its id, title and a copy of
                // its picture list. Empty fields are left unset, and no duplicate check is made
                // against chat groups already chosen.
                for (ConversationInfo item : conversations) {
                    AttChatGroup attChatGroup = new AttChatGroup();
                    if (item.getId() != null && item.getId().length() != 0) {
                        attChatGroup.setGroupId(item.getId());
                    }
                    if (item.getTitle() != null && item.getTitle().length() != 0) {
                        attChatGroup.setGroupName(item.getTitle());
                    }
                    if (item.getListPic() != null && !item.getListPic().isEmpty()) {
                        attChatGroup.setListPic(new ArrayList<>(item.getListPic()));
                    }
                    CreateNoticeActivity2.receiverListTwo.addItem(attChatGroup);
                }
            }
            if (count != 0) {
                finish();
            } else {
                headerView.reset();
            }

        } else if (requestCode == REQUEST_PERSON_GROUP && data != null) {//自建
            // Reads the picked persons from the shared holder; the returned intent only has to be
            // non-null.
            ArrayList<ContactPersonInfo> persons = ContactSelectionHolder.getSelectedPersons(true);
            if (persons != null) {
                CreateNoticeActivity2.receiverListTwo.setPersonList(persons, 13);
                count += persons.size();
            }

            if (count != 0) {
                finish();
            } else {
                headerView.reset();
            }

        } else if (requestCode == REQUEST_FOLLOWER && data != null) {
            // Like the self-built branch, persons come from the shared holder and are stored in
            // slot 14.
            ArrayList<ContactPersonInfo> persons = ContactSelectionHolder.getSelectedPersons(true);
            if (persons != null) {
                CreateNoticeActivity2.receiverListTwo.setPersonList(persons, 14);
                count += persons.size();
            }
            if (count != 0) {
                finish();
            } else {
                headerView.reset();
            }

        } else if (requestCode == REQUEST_ATTENTION && data != null) {
            // Unlike the follower branch, this branch reads the intent's "selectedItems" and
            // stores them in slot 15.
            ArrayList<ContactPersonInfo> persons = data.getParcelableArrayListExtra("selectedItems");
            if (persons != null) {
                CreateNoticeActivity2.receiverListTwo.setPersonList(persons, 15);
                count += persons.size();
            }
            if (count != 0) {
                finish();
            } else {
                headerView.reset();
            }

        }
    }

    /**
     * Clicks on the two header views give a null item, because addHeaderView attaches no data to
     * them, and are ignored. A real history entry is merged into the receiver lists, then the
     * screen finishes even if every item was already present.
     */
    private class HistoryItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NotifyHistory receiver = (NotifyHistory) parent.getItemAtPosition(position);
            if (receiver != null) {
                addHistoryItem(receiver);
                finish();
            }
        }

        /**
         * Parses the entry's stored JSON by target type: 1 group, 2 department, 3 person, 4 class,
         * 5 chat group, 6 a set of child entries. Each item is added unless one with the same key
         * is already chosen; other types do nothing. An empty JSON string skips the entry.
         */
        private void addHistoryItem(NotifyHistory receiver) {
            if (receiver == null) {
                return;
            }
            int type = receiver.getTargetType();
            if (type == 1) {
                String groupJson = receiver.getJson();
                if (StringUtils2.isEmpty(groupJson)) {
                    return;
                }
                Group group = JsonParser.getInstance().fromJson(groupJson, Group.class);
                for (Group temp : CreateNoticeActivity2.receiverListTwo.list_group) {
                    // Groups are matched by id.
                    if (temp.getId().equals(group.getId())) {
                        return;
                    }
                }
                CreateNoticeActivity2.receiverListTwo.addItem(group);
            } else if (type == 3) {
                String personJson = receiver.getJson();
                if (StringUtils2.isEmpty(personJson)) {
                    return;
                }
                ContactPersonInfo person = JsonParser.getInstance().fromJson(personJson, ContactPersonInfo.class);
                for (ContactPersonInfo temp : CreateNoticeActivity2.receiverListTwo.list_person) {
                    // Persons are matched with equals() rather than by an id field.
                    if (person.equals(temp)) {
                        return;
                    }
                }
                CreateNoticeActivity2.receiverListTwo.addItem(person);
            } else if (type == 2) {
                String deptJson = receiver.getJson();
                if (StringUtils2.isEmpty(deptJson)) {
                    return;
                }
                ContactsDepartmentInfo dept = JsonParser.getInstance().fromJson(deptJson, ContactsDepartmentInfo.class);
                for (ContactsDepartmentInfo temp : CreateNoticeActivity2.receiverListTwo.list_dept) {
                    // Departments are matched by id.
                    if (temp.getId().equals(dept.getId())) {
                        return;
                    }
                }
                CreateNoticeActivity2.receiverListTwo.addItem(dept);
            } else if (type == 5) {
                String chatGroupJson = receiver.getJson();
                if (StringUtils2.isEmpty(chatGroupJson)) {
                    return;
                }
                AttChatGroup chatGroup = JsonParser.getInstance().fromJson(chatGroupJson, AttChatGroup.class);
                for (AttChatGroup temp : CreateNoticeActivity2.receiverListTwo.list_chat_group) {
                    // Chat groups are matched by groupId.
                    if (temp.getGroupId().equals(chatGroup.getGroupId())) {
                        return;
                    }
                }
                CreateNoticeActivity2.receiverListTwo.addItem(chatGroup);
            } else if (type == 4) {
                String clazzJson = receiver.getJson();
                if (StringUtils2.isEmpty(clazzJson)) {
                    return;
                }
                Clazz clazz = JsonParser.getInstance().fromJson(clazzJson, Clazz.class);
                for (Clazz temp : CreateNoticeActivity2.receiverListTwo.list_clazz) {
                    // Classes are matched by courseid and are the only type that shows a toast
                    // when already added.
                    if (temp.courseid.equals(clazz.courseid)) {
                        ToastUtils2.showToast(SelReceiverScActivity.this, "已添加过");
                        return;
                    }
                }
                CreateNoticeActivity2.receiverListTwo.addItem(clazz);
            } else if (type == 6) {
                // For type 6 the JSON string only has to be non-empty; the receivers themselves
                // come from the child list, and each child goes back through this method, so every
                // child is deduplicated on its own.
                String strJson = receiver.getJson();
                if (!StringUtils2.isEmpty(strJson)) {
                    List<NotifyHistory> listChildHistory = receiver.getListReceverGroup();
                    for (NotifyHistory child : listChildHistory) {
                        addHistoryItem(child);
                    }
                }
            }
        }
    }
}

/*
 * Shows chat info for either an IM group or a single contact, chosen by which intent extra
 * resolves; a group found by "imGroupName" takes precedence over a "personInfo" parcel.
 * updateHeaderFooter binds the header and footer, then calls loadMembers. loadMembers builds the
 * member list, chunks it into rows of four for GroupMemberAdapter, and queues missing contacts for
 * a lookup whose callback reloads the list. Removing a member, leaving and disbanding run on
 * AsyncTasks against the Hyphenate group manager. Results from child screens arrive in
 * onActivityResult, which re-reads the group and signals a change to the caller with result code
 * 1.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.chat.manager.ChatGroupManager;
import com.elnoren.mobile.chat.util.ContactSelectionHolder;
import com.elnoren.mobile.chat.widget.GroupInfoFooter;
import com.elnoren.mobile.chat.widget.GroupInfoHeaderView;
import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.loader.ContactQueryManager;
import com.elnoren.mobile.contacts.ui.ContactSelectFragment;
import com.elnoren.mobile.contacts.ui.ValidateFriendActivity;
import com.elnoren.mobile.group.GroupMember;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.SwipeListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConversationPersonDetailActivity extends BaseActivity2
        implements GroupMemberAdapter.MemberActionListener,
        GroupInfoFooter.GroupInfoFooterListener, GroupInfoHeaderView.GroupInfoHeaderListener {

    /**
     * Set just before finishing once the user has left or disbanded the group.
     */
    public static final int RESULT_GROUP_EXITED = 2;
    /**
     * A result under this code only redraws the current rows, without rebuilding them.
     */
    public static final int REQUEST_REFRESH_MEMBERS = 3;

    /**
     * REQUEST_ADD_MEMBER is also used for the avatar screen, so both that screen and the contact
     * picker return through the same branch.
     */
    private static final int REQUEST_EDIT_GROUP_NAME = 21;
    private static final int REQUEST_ADD_MEMBER = 22;
    private static final int REQUEST_SETTINGS = 23;

    private SwipeListView memberListView;
    private Button backButton;
    private View loadingView;
    private TextView loadingText;

    private String groupName;
    private EMGroup group;
    private ContactPersonInfo personInfo;
    private TextView titleView;
    private GroupMemberAdapter memberAdapter;
    /**
     * Every member in display order, owner first; memberRows holds the same entries chunked into
     * arrays of four, which is what the adapter draws.
     */
    private ArrayList<GroupMember> members;
    private List<GroupMember[]> memberRows;
    private ContactManager contactManager;
    private GroupInfoHeaderView headerView;
    private GroupInfoFooter footerView;
    /**
     * Recomputed each time the group header is bound; toggleEditMode does nothing unless it is
     * true.
     */
    private boolean isOwner = false;
    private boolean isEditMode = false;
    /**
     * Uids already sent for a contact lookup, so foreground reloads skip them and the reload run
     * by the lookup callback cannot start the same lookup again.
     */
    private final Set<String> requestedUids = new HashSet<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_person_detail);
        contactManager = ContactManager.getInstance(ConversationPersonDetailActivity.this);
        initViews();
        titleView.setText(getString(R.string.pcenter_wechat_chat_info));
        members = new ArrayList<>();
        memberRows = new ArrayList<>();
        memberAdapter = new GroupMemberAdapter(this, memberRows);
        memberAdapter.setMemberActionListener(this);

        Intent intent = getIntent();
        groupName = intent.getStringExtra("imGroupName");
        personInfo = intent.getParcelableExtra("personInfo");
        // Only a non-empty "imGroupName" is looked up; otherwise group stays null and the screen
        // falls back to personInfo.
        if (!TextUtils.isEmpty(groupName)) {
            group = ChatGroupManager.getGroup(groupName);
        }
        // The header, the footer and the first member load are all set up before setAdapter, so
        // the rows exist when the adapter is attached.
        updateHeaderFooter();
        memberListView.setAdapter(memberAdapter);
        memberListView.finishLoad();
    }

    private void initViews() {
        memberListView = (SwipeListView) findViewById(R.id.lvGroupUser);
        titleView = (TextView) findViewById(R.id.tvTitle);
        loadingView = findViewById(R.id.viewLoading);
        loadingText = (TextView) findViewById(R.id.tvLoading);
        backButton = (Button) findViewById(R.id.btnLeft);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConversationPersonDetailActivity.this.onBackPressed();
            }
        });

    }

    private void updateHeaderFooter() {
        if (group != null) {
            isOwner = group.getOwner().equals(ApiUrls.getCurrentUid(this));
            // Views are created and added once; repeat calls, such as after members are added,
            // only rebind the group data.
            if (headerView == null) {
                headerView = new GroupInfoHeaderView(this);
                memberListView.addHeaderView(headerView);
            }
            if (footerView == null) {
                footerView = new GroupInfoFooter(this);
                memberListView.addFooterView(footerView);
            }
            headerView.setGroupInfoHeaderListener(this);
            headerView.setGroupData(group);
            footerView.setGroupInfoFooterListener(this);
            footerView.setGroupData(group);
        } else if (personInfo != null) {
            // For a single contact the header view is appended as a list footer, no
            // GroupInfoFooter is created, and paging is switched off.
            if (headerView == null) {
                headerView = new GroupInfoHeaderView(this);
                memberListView.addFooterView(headerView);
                memberListView.setHasMoreData(false);
                memberListView.setLoadMoreEnabled(false);
            }
            headerView.setGroupInfoHeaderListener(this);
            headerView.setPersonData(personInfo);
        }
        loadMembers(true);
    }

    /**
     * Rebuilds members and memberRows from the current group or person. With backgroud true every
     * queued uid is re-queried; with false only uids not yet in requestedUids are sent.
     */
    private void loadMembers(boolean backgroud) {
        members.clear();
        // The local list starts as the field itself and is narrowed to a sub-list view for large
        // groups, so adds through it also land in the field.
        List<GroupMember> members = this.members;
        if (group != null) {
            List<String> memberUids = new ArrayList<>(group.getMembers());
            if (memberUids == null || memberUids.isEmpty()) {
                return;
            }
            // A group with one member cannot stay in edit mode.
            if (memberUids.size() <= 1) {
                isEditMode = false;
            }
            List<String> mUids = new ArrayList<>();
            // Known contacts become full members, and with backgroud true they are queued for
            // lookup too; unknown uids get a uid-only member and are always queued. The owner goes
            // to index 0 either way, but only a known owner gets manager level 5.
            for (String uid : memberUids) {
                ContactPersonInfo contact = contactManager.getContact(uid);
                if (contact != null) {
                    GroupMember member = convertToMember(contact);
                    if (uid.equals(group.getOwner())) {
                        member.setManager(5);
                        this.members.add(0, member);
                    } else {
                        this.members.add(member);
                    }
                    if (backgroud) {
                        mUids.add(uid);
                    }
                } else {
                    GroupMember member = createMemberByUid(uid);
                    if (uid.equals(group.getOwner())) {
                        this.members.add(0, member);
                    } else {
                        this.members.add(member);
                    }
                    mUids.add(uid);
                }
            }

            if (backgroud) {
                List<String> query = new ArrayList<>();
                // A background load also queries the first uid of the group's member list on its
                // own.
                query.add(memberUids.get(0));
                fetchMemberContacts(query);
            }
            // The count covers all members and is taken before the trailing empty cell is
            // appended.
            headerView.memberCountText.setText(this.members.size() + "");

            // Outside edit mode at most 39 members are shown, followed by an empty GroupMember.
            // Because subList is a view, that add also puts the empty member at index 39 of the
            // field; for example, 50 members give a shown list of 40 entries.
            if (!isEditMode) {
                if (this.members.size() > 39) {
                    members = this.members.subList(0, 39);
                }
                members.add(new GroupMember());
            }

            // Only uids of shown members are queued, and each match is removed from mUids so it is
            // checked once. requestedUids.add runs first and returns true only for a new uid, so
            // background loads still record every uid.
            if (!mUids.isEmpty()) {
                List<String> query = new ArrayList<>();
                for (GroupMember member : members) {
                    for (int i = 0; i < mUids.size(); i++) {
                        String uid = mUids.get(i);
                        if (uid.equals(member.getUid())) {
                            if (requestedUids.add(uid) || backgroud) {
                                query.add(uid);
                            }
                            mUids.remove(i);
                            break;
                        }
                    }
                }
                if (!query.isEmpty()) {
                    fetchMemberContacts(query);
                }
            }
        } else if (personInfo != null) {
            GroupMember member = convertToMember(personInfo);
            this.members.add(member);
            this.members.add(new GroupMember());
        }

        // Entries are chunked into rows of four, and unused slots of the last row stay null. For
        // example, 10 members plus the empty cell give 11 entries in rows of 4, 4 and 3.
        GroupMember[] memberArray = null;
        memberRows.clear();
        for (int i = 0; i < members.size(); i++) {
            int index = i % 4;
            if (index == 0) {
                memberArray = new GroupMember[4];
                memberRows.add(memberArray);
            }
            memberArray[index] = members.get(i);
        }

        if (memberAdapter != null) {
            memberAdapter.setEditMode(isEditMode);
            memberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns null for a null contact; otherwise returns a member copied from the contact's uid,
     * display name, nick and picture.
     */
    private GroupMember convertToMember(ContactPersonInfo contact) {
        if (contact == null) {
            return null;
        }
        GroupMember member = new GroupMember();
        member.setUid(contact.getUid());
        member.setName(contact.getShowName(this));
        member.setNick(contact.getNick());
        member.setPic(contact.getPic());
        return member;
    }

    private GroupMember createMemberByUid(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        GroupMember member = new GroupMember();
        member.setUid(uid);
        return member;
    }

    @Override
    public void onGroupNameClick(EMGroup group) {
        Intent intent = new Intent(this, GroupNameEditActivity.class);
        intent.putExtra("imGroupId", group.getGroupId());
        intent.putExtra("imGroupName", group.getGroupName());
        startActivityForResult(intent, REQUEST_EDIT_GROUP_NAME);
    }

    @Override
    public void onAvatarClick() {
        Intent intent = new Intent(this, GroupAvatarActivity.class);
        intent.putExtra("imGroupId", groupName);
        // The result comes back under REQUEST_ADD_MEMBER, so an OK reloads the group and redraws
        // the header, footer and members.
        startFragmentForResult(intent, REQUEST_ADD_MEMBER);
    }

    @Override
    public void onQuitOrDismiss(final EMGroup group, final boolean dismiss) {
        String msg = dismiss ? "您确定要解散该群组？" : "您确定要退出该群组？";
        Dialog dialog = new ConfirmDialog(this)
                .setMessage(msg)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        disbandOrLeaveGroup(group, dismiss);
                    }
                });
        dialog.show();
        DialogManager.getInstance().register(dialog);
    }

    @Override
    public void toggleEditMode() {
        // Only the owner can toggle edit mode; the list is rebuilt without re-querying known
        // contacts.
        if (!isOwner) {
            return;
        }
        isEditMode = !isEditMode;
        loadMembers(false);
    }


    @Override
    public void removeMember(final String uid, int memberType, int position) {
        // On a background thread, removes the uid from the group, then refetches the group and
        // stores it through ChatGroupManager so that loadMembers sees the new list. Any
        // HyphenateException yields false and a toast. The loading overlay is hidden in both
        // cases.
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingView.setVisibility(View.VISIBLE);
                loadingText.setText("请稍后...");
            }

            @Override
            protected Boolean doInBackground(String... params) {
                return removeMemberInBackground(params);
            }

            protected Boolean removeMemberInBackground(String... params) {
                try {
                    EMClient.getInstance().groupManager().removeUserFromGroup(groupName, params[0]);
                    group = ChatGroupManager.fetchGroup(groupName);
                    ChatGroupManager.updateGroup(group);
                    return true;
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                onRemoveMemberResult(result);
            }

            protected void onRemoveMemberResult(Boolean result) {
                loadingView.setVisibility(View.GONE);
                if (result) {
                    loadMembers(false);
                } else {
                    ToastUtils2.showText(ConversationPersonDetailActivity.this, "操作失败！");
                }
            }
        }.execute(uid);
    }


    @Override
    public void openContactPicker() {
        // Acts only for a one-to-one chat: the current person starts pre-selected, the shared
        // ContactSelectionHolder selection is cleared, and the picker returns under
        // REQUEST_ADD_MEMBER.
        if (group == null && personInfo != null) {
            Intent intent = new Intent(this, ContactSelectFragment.class);
            Bundle extras = new Bundle();
            extras.putBoolean("showDeptList", true);
            extras.putBoolean("showSearchHeader", true);
            extras.putInt(ExtraConstants.EXTRA_SELECT_TYPE, ExtraConstants.SELECT_TYPE_CHAT_MEMBER);
            extras.putInt("newTeamDept", 2);
            extras.putString("from", "addGroupMember");
            extras.putBoolean("onlyChoicePerson", true);
            extras.putInt("chatSign", 2);

            ArrayList<ContactPersonInfo> selectedItems = new ArrayList<>();
            selectedItems.add(personInfo);
            extras.putParcelableArrayList("selectedItems", selectedItems);
            ContactSelectionHolder.setSelectedPersons(new ArrayList<ContactPersonInfo>());
            intent.putExtras(extras);
            startFragmentForResult(intent, REQUEST_ADD_MEMBER);
        }
    }


    @Override
    public void requestAddFriend(String uid) {
        ValidateFriendActivity.startByFollowState(this, 3, uid, false);
    }

    @Override
    public void onTransferGroupClick() {

    }


    private void disbandOrLeaveGroup(final EMGroup theGroup, final boolean disband) {
        // Disbands when disband is true and otherwise leaves, using the group id. On success the
        // caller receives RESULT_GROUP_EXITED and the screen finishes; on a HyphenateException the
        // screen stays open and shows a toast.
        new AsyncTask<String, Integer, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingView.setVisibility(View.VISIBLE);
                loadingText.setText("请稍后...");
            }

            @Override
            protected Boolean doInBackground(String... params) {
                return disbandOrLeaveInBackground(params);
            }

            protected Boolean disbandOrLeaveInBackground(String... params) {
                try {
                    if (disband) {
                        EMClient.getInstance().groupManager().destroyGroup(theGroup.getGroupId());
                    } else {
                        EMClient.getInstance().groupManager().leaveGroup(theGroup.getGroupId());
                    }
                    return true;
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                onDisbandOrLeaveResult(result);
            }

            protected void onDisbandOrLeaveResult(Boolean result) {
                loadingView.setVisibility(View.GONE);
                if (result) {
                    setResult(RESULT_GROUP_EXITED);
                    finish();
                } else {
                    ToastUtils2.showText(ConversationPersonDetailActivity.this, "操作失败！");
                }
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The name result is applied whenever data is present and the header exists, whatever the
        // resultCode.
        if (requestCode == REQUEST_EDIT_GROUP_NAME) {
            if (data != null && headerView != null) {
                group = ChatGroupManager.getGroup(groupName);
                headerView.setGroupData(group);
                setResult(1, null);
            }
        } else if (requestCode == REQUEST_ADD_MEMBER) {
            if (resultCode == Activity.RESULT_OK) {
                group = ChatGroupManager.getGroup(groupName);
                // updateHeaderFooter rebinds the views and runs a background member load.
                updateHeaderFooter();
                setResult(1, null);
            }
        } else if (requestCode == REQUEST_SETTINGS) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(1, null);
            }
        } else if (requestCode == REQUEST_REFRESH_MEMBERS) {
            memberAdapter.notifyDataSetChanged();
        }
    }

    private void fetchMemberContacts(List<String> uids) {
        ContactQueryManager.getInstance(this).queryContacts(uids, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                // The list is rebuilt only while the activity is running and the lookup returned
                // something. The rebuild is a foreground load, so uids already requested are not
                // sent again.
                if (ActivityUtils.isFinished(ConversationPersonDetailActivity.this) || result == null) {

                }else {
                    loadMembers(false);
                }
            }
        });
    }

    @Override
    public void onAddMemberClick() {
        openContactPicker();
    }

    @Override
    public void onSearchMemberClick() {

    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode and redraws the members; only the next press closes the
        // screen.
        if (isEditMode) {
            isEditMode = false;
            loadMembers(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onHeaderAction() {
    }

    @Override
    public void onClearNotInMyUnit() {

    }

    @Override
    public void onQRCodeExpireDateSet(String inviteCode, long expireTime) {

    }


}

/*
 * Shows a chat group's details and members. onCreate looks the group up by the "imGroupName"
 * extra. refreshGroupView creates the header and footer once and fills the title and header from
 * the group. refreshMemberList rebuilds memberRows, the list the adapter shares, in rows of four.
 * The first build and each tap on the footer's more view (shownCount grows by PAGE_SIZE) also
 * query the shown members' contacts, then rebuild once more without querying when the callback
 * brings a non-null result. Coming back from the name editor with data reloads the group and sets
 * result code 1. Five of the header callbacks are empty.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.chat.manager.ChatGroupManager;
import com.elnoren.mobile.chat.widget.GroupInfoFooter;
import com.elnoren.mobile.chat.widget.GroupInfoHeaderView;
import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.loader.ContactQueryManager;
import com.elnoren.mobile.contacts.ui.SelPersonActivity;
import com.elnoren.mobile.group.GroupMember;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.ActivityUtils;
import com.hyphenate.chat.EMGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊信息页: the group "imGroupName" in a header, its members (owner first) in rows of four, PAGE_SIZE
 * more each time the footer's "more members" row is tapped.
 */
public class ConversationGroupDetailActivity extends BaseActivity2
        implements GroupInfoHeaderView.GroupInfoHeaderListener {

    /**
     * Members added per tap on the more view; shownCount starts at one page.
     */
    protected static final int PAGE_SIZE = 40;

    protected ListView memberListView;
    protected Button leftButton;
    protected Button rightButton;
    protected TextView titleView;
    protected String groupName;
    protected EMGroup group;
    protected GroupInfoHeaderView headerView;
    protected GroupInfoFooter footerView;
    protected GroupMemberAdapter memberAdapter;
    protected boolean isOwner;
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place, never
     * replaced; each array has four slots and the last row's unused slots stay null.
     */
    private final List<GroupMember[]> memberRows = new ArrayList<>();
    /**
     * Caps how many members go into memberRows, e.g. with 95 members: 40 rows' worth at first, 80
     * after one tap, all 95 after two.
     */
    private int shownCount = PAGE_SIZE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_person_detail);
        memberListView = (ListView) findViewById(R.id.lvGroupUser);
        titleView = (TextView) findViewById(R.id.tvTitle);
        leftButton = (Button) findViewById(R.id.btnLeft);
        rightButton = (Button) findViewById(R.id.btnRight);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        memberAdapter = new GroupMemberAdapter(this, memberRows);
        groupName = getIntent().getStringExtra("imGroupName");
        // A null group here leaves the screen without header, footer or title, and the member rows
        // stay empty.
        group = ChatGroupManager.getGroup(groupName);
        // Runs before setAdapter so the header and footer are added to the ListView first, which
        // ListView required before API 19.
        refreshGroupView();
        memberListView.setAdapter(memberAdapter);
        refreshMemberList(true);
    }

    protected void refreshGroupView() {
        if (group == null) {
            return;
        }
        isOwner = group.getOwner().equals(ApiUrls.getCurrentUid(this));
        // Header and footer are built only on the first call; later calls, such as after a rename,
        // only refresh their data and listener.
        if (headerView == null) {
            headerView = new GroupInfoHeaderView(this);
            memberListView.addHeaderView(headerView);
            footerView = new GroupInfoFooter(this);
            memberListView.addFooterView(footerView);
            footerView.memberMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMoreMembers();
                }
            });
        }
        headerView.setGroupInfoHeaderListener(this);
        headerView.setGroupData(group);
        titleView.setText(group.getGroupName());
    }

    /** Rebuilds the member rows from the device's copy of the group; background also asks the
     * server for the shown members' contacts, and rebuilds again when they come. */
    protected void refreshMemberList(boolean background) {
        memberRows.clear();
        // Re-reads the group each time so member changes are picked up; once group is null the
        // short-circuit skips the lookup for good, and a null lookup result also leaves the rows
        // empty.
        if (group != null && (group = ChatGroupManager.getGroup(groupName)) != null) {
            // A copy, so reordering the owner does not touch the group's own list.
            List<String> uids = new ArrayList<>(group.getMembers());
            // The owner moves to the front only if listed as a member, e.g. members [b, c, a] with
            // owner a become [a, b, c].
            if (uids.remove(group.getOwner())) {
                uids.add(0, group.getOwner());
            }
            ContactManager contacts = ContactManager.getInstance(this);
            List<String> shown = uids.subList(0, Math.min(shownCount, uids.size()));
            for (int i = 0; i < shown.size(); i++) {
                // Member i goes to row i / 4, slot i % 4, e.g. i = 5 lands in row 1, slot 1.
                if (i % 4 == 0) {
                    memberRows.add(new GroupMember[4]);
                }
                GroupMember member = new GroupMember();
                member.setUid(shown.get(i));
                ContactPersonInfo contact = contacts.getContact(shown.get(i));
                // Without a cached contact, name and picture stay unset and the adapter shows the
                // uid.
                if (contact != null) {
                    member.setName(contact.getShowName(this));
                    member.setPic(contact.getPic());
                }
                memberRows.get(i / 4)[i % 4] = member;
            }
            // The count is of all members, not only the shown ones.
            headerView.memberCountText.setText(String.valueOf(uids.size()));
            if (footerView != null) {
                // The more view shows only while members remain beyond shownCount, e.g. exactly 40
                // members with shownCount 40 hides it.
                footerView.memberMoreView.setVisibility(uids.size() > shownCount ? View.VISIBLE : View.GONE);
            }
            // The rebuild from the callback passes false, so the query does not repeat endlessly;
            // the shown ids are copied because shown is a view of the local list.
            if (background && !shown.isEmpty()) {
                ContactQueryManager.getInstance(this).queryContacts(new ArrayList<>(shown), new TaskCallback() {
                    @Override
                    public void onPostExecute(Object result) {
                        // No rebuild once the activity is finishing or finished.
                        if (result != null && !ActivityUtils.isFinished(ConversationGroupDetailActivity.this)) {
                            refreshMemberList(false);
                        }
                    }
                });
            }
        }
        // Called even when the group is missing, so the cleared rows are drawn.
        memberAdapter.notifyDataSetChanged();
    }

    protected void loadMoreMembers() {
        shownCount += PAGE_SIZE;
        refreshMemberList(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 21 is the request code of onGroupNameClick; the editor sets data only when the rename
        // succeeded.
        if (requestCode == 21 && data != null) {
            group = ChatGroupManager.getGroup(groupName);
            refreshGroupView();
            setResult(1, null);
        }
    }

    @Override
    public void onGroupNameClick(EMGroup group) {
        Intent intent = new Intent(this, GroupNameEditActivity.class);
        intent.putExtra("imGroupId", group.getGroupId());
        intent.putExtra("imGroupName", group.getGroupName());
        startActivityForResult(intent, 21);
    }

    /** 添加成员: the start-a-chat picker adds the people gathered there to this group. */
    @Override
    public void onAddMemberClick() {
        Intent intent = new Intent(this, SelPersonActivity.class);
        intent.putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.CODE_4);
        intent.putExtra("imGroupId", groupName);
        startActivity(intent);
    }

    @Override
    public void onTransferGroupClick() {
    }

    @Override
    public void onQRCodeExpireDateSet(String inviteCode, long expireTime) {
    }

    @Override
    public void onHeaderAction() {
    }

    @Override
    public void onClearNotInMyUnit() {
    }

    @Override
    public void onSearchMemberClick() {
    }
}

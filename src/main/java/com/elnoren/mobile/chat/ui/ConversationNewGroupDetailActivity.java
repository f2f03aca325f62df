/*
 * Shows a newly created group's details by reusing the parent detail screen's fields (group,
 * headerView, footerView, memberListView, memberAdapter) and overriding how they are drawn. The
 * title bar offers only a confirm button that closes the screen. The ownership-transfer row is
 * hidden after each member-list refresh. The member footer, with its "more" action, is created
 * only once members come back from an add.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.ChatGroupManager;
import com.elnoren.mobile.chat.widget.GroupInfoFooter;
import com.elnoren.mobile.chat.widget.GroupInfoHeader;

/**
 * 会话信息页（新建群组时）
 */
public class ConversationNewGroupDetailActivity extends ConversationGroupDetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back button is hidden and the right button becomes a text-only confirm button, so
        // leaving through the title bar just finishes the screen.
        leftButton.setVisibility(View.GONE);
        rightButton.setText(R.string.ok);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    protected void refreshGroupView() {
        if (group == null) {
            return;
        }
        isOwner = group.getOwner().equals(ApiUrls.getCurrentUid(this));
        // The header is created and added to the list only once; later refreshes rebind the
        // listener and group data to the same view.
        if (headerView == null) {
            headerView = new GroupInfoHeader(this);
            memberListView.addHeaderView(headerView);
        }
        headerView.setGroupInfoHeaderListener(this);
        headerView.setGroupData(group);

        try {
            titleView.setText(ChatGroupManager.isUnnamed(group) ? "新建群聊" : group.getGroupName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void refreshMemberList(boolean background) {
        super.refreshMemberList(background);
        // Runs after the parent refresh so the transfer row stays hidden whatever that refresh
        // set.
        headerView.transferGroupLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 22) {
            if (resultCode == Activity.RESULT_OK) {
                // The footer is built on the first OK result; its more button pages in further
                // members through loadMoreMembers.
                if (footerView == null) {
                    footerView = new GroupInfoFooter(this);
                    memberListView.addFooterView(footerView);
                    footerView.memberMoreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadMoreMembers();
                        }
                    });
                }
                refreshMemberList(false);
                // The header's member section is revealed only when the adapter holds at least one
                // entry after the refresh.
                if (memberAdapter != null && memberAdapter.getCount() > 0) {
                    headerView.memberLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (requestCode == 21) {
            if (data != null && headerView != null) {
                // Re-reads the group from ChatGroupManager to pick up the edited name, shows a
                // fixed placeholder when the group is unnamed, and returns result code 1 to the
                // caller.
                group = ChatGroupManager.getGroup(groupName);
                try {
                    headerView.groupNameText.setText(ChatGroupManager.isUnnamed(group) ? "未命名" : group.getGroupName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setResult(1, null);
            }

        }
    }
}

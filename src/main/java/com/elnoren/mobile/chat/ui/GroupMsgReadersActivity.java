/*
 * Shows who has and has not read a group message in two ViewPager tabs, each a
 * GroupMsgReadersFragment whose arguments are the activity's extras plus a "read" flag. The
 * starting tab counts come from ChatMessageHelper's read-user record for msgId, and fragments can
 * later update them through setReadCount and setUnreadCount. The remind button opens
 * GroupMsgUnReadersFragment with the same extras. It appears only on the unread tab, only when
 * unreadCount is above zero, and only when NoticeAuthManager's send auth allows it. The screen
 * closes with a toast if the group info cannot be loaded.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppBaseActivity;
import com.elnoren.mobile.chat.bean.ChatGroupInfo;
import com.elnoren.mobile.chat.bean.MsgReadUsers;
import com.elnoren.mobile.chat.manager.ChatGroupManager;
import com.elnoren.mobile.chat.manager.NoticeAuthManager;
import com.elnoren.mobile.chat.util.ChatMessageHelper;
import com.elnoren.mobile.notify.bean.NoticeSendAuthInfo;
import com.gartetor.util.ToastUtils2;

public class GroupMsgReadersActivity extends AppBaseActivity {

    private TextView remindButton;
    private ViewPager viewPager;
    private RadioGroup tabGroup;
    private RadioButton leftTab;
    private RadioButton rightTab;

    private String msgId;
    private ChatGroupInfo groupInfo;
    /**
     * Set only by setUnreadCount; onCreate writes its unread figure to the tab text alone, so this
     * stays 0 and keeps the remind button hidden until a fragment reports a count.
     */
    private int unreadCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_msg_readers);
        initViews();

        String groupId = getIntent().getStringExtra("groupId");
        msgId = getIntent().getStringExtra("msgId");
        MsgReadUsers users = ChatMessageHelper.getInstance().getReadUsers(msgId);
        groupInfo = ChatGroupManager.getGroupInfo(groupId);
        // An empty member list counts as a failure only when the group claims more than one
        // member.
        if (groupInfo == null || (groupInfo.getMemberCount() > 1 && groupInfo.getMembers().isEmpty())) {
            // 如果群信息为空，或者群成员数量大于1却读到了0个群成员，判定为获取群聊信息失败
            ToastUtils2.showToast(this, "获取群聊信息失败！");
            finish();
            return;
        }

        int readCount = users.getReadUserCount();
        // Example: a record of 8 users with 5 read gives 3 unread.
        int unReadCount = users.size() - readCount;

        rightTab.setText("未读(" + unReadCount + ")");
        leftTab.setText("已读(" + readCount + ")");
    }

    private void initViews() {
        tabGroup = (RadioGroup) findViewById(R.id.rg_head);
        leftTab = (RadioButton) findViewById(R.id.rb_tab_left);
        rightTab = (RadioButton) findViewById(R.id.rb_tab_right);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The pager is built before onCreate reads groupId and msgId; its fragments take their
        // arguments directly from the intent extras.
        viewPager.setAdapter(new ReadersPagerAdapter(getSupportFragmentManager()));

        leftTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        rightTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 is the read list, where reminding makes no sense, so the button is hidden
                // there.
                if (position == 0) {
                    tabGroup.check(leftTab.getId());
                    setRemindVisibility(View.GONE);
                } else {
                    tabGroup.check(rightTab.getId());
                    // This uses the unreadCount field, not the figure from onCreate, so it
                    // reflects the latest setUnreadCount call.
                    if (unreadCount <= 0) {
                        setRemindVisibility(View.GONE);
                    } else {
                        setRemindVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        remindButton = (TextView) findViewById(R.id.tv_remind);
        remindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRemindList();
            }
        });
    }

    /**
     * Forwards all of this screen's extras, such as groupId and msgId, to the remind list.
     */
    private void openRemindList() {
        Intent intent = new Intent(this, GroupMsgUnReadersFragment.class);
        intent.putExtras(getIntent());
        startFragment(intent);
    }

    /**
     * Hides the remind button whatever tab is showing; a later setUnreadCount or page change can
     * show it again.
     */
    public void setReadCount(int count) {
        leftTab.setText("已读(" + count + ")");
        // 隐藏提醒按钮
        setRemindVisibility(View.GONE);
    }

    /**
     * Shows the remind button only when there are unread users and the unread tab is the checked
     * one; otherwise it is hidden.
     */
    public void setUnreadCount(int count) {
        this.unreadCount = count;
        rightTab.setText("未读(" + count + ")");
        if (unreadCount > 0 && rightTab.isChecked()) {
            setRemindVisibility(View.VISIBLE);
        } else {
            setRemindVisibility(View.GONE);
        }
    }

    /**
     * The requested visibility only takes effect when send auth exists and allows reminders;
     * otherwise the button is always hidden.
     */
    private void setRemindVisibility(int visibility) {
        NoticeSendAuthInfo authInfo = NoticeAuthManager.getInstance(this).getNoticeSendAuth();
        if (authInfo != null && authInfo.isShowRemindSet()) {
            remindButton.setVisibility(visibility);
        } else {
            remindButton.setVisibility(View.GONE);
        }
    }

    /**
     * Always two pages: position 0 lists readers and any other position lists non-readers.
     * Intent.getExtras returns a new Bundle on each call, so the "read" flag put on one page's
     * arguments does not reach the other.
     */
    private class ReadersPagerAdapter extends FragmentStatePagerAdapter {

        public ReadersPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                Fragment fragment = new GroupMsgReadersFragment();
                Bundle arguments = getIntent().getExtras();
                arguments.putBoolean("read", true);
                fragment.setArguments(arguments);
                return fragment;
            } else {
                Fragment fragment = new GroupMsgReadersFragment();
                Bundle arguments = getIntent().getExtras();
                arguments.putBoolean("read", false);
                fragment.setArguments(arguments);
                return fragment;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}

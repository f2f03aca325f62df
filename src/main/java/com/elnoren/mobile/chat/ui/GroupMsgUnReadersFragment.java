/*
 * Shows the members who have not yet read one group chat message and lets the user pick some of
 * them. It then sends those members a reminder by email, SMS, call or in-app message. onAttach
 * reads the group, the message and an optional preselection from the arguments. onActivityCreated
 * wires the adapter and starts scheduleRefresh, which resolves unread ids to contacts and swaps
 * the spinner for a reload button if loading outlasts 20 seconds. The right title button or a
 * search cancel opens the reminder popup, and each choice confirms in a dialog before sendRemind
 * posts the selected uids.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.UrlConfig;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.chat.bean.ChatGroupInfo;
import com.elnoren.mobile.chat.manager.ChatContactManager;
import com.elnoren.mobile.chat.manager.ChatGroupManager;
import com.elnoren.mobile.chat.util.ChatMessageHelper;
import com.elnoren.mobile.common.DataListLoaderFragment;
import com.elnoren.mobile.contacts.ContactCacheManager;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.loader.ContactInfoLoader;
import com.elnoren.mobile.contacts.loader.ContactQueryManager;
import com.elnoren.mobile.contacts.ui.ContactAdapter;
import com.elnoren.mobile.contacts.ui.ValidateFriendActivity;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.login.LoginManager;
import com.gartetor.common.JsonParser;
import com.gartetor.task.HttpTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 群消息未读人员列表
 */
public class GroupMsgUnReadersFragment extends DataListLoaderFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, ContactAdapter.ContactActionListener {

    /**
     * Request and message codes only need to differ from one another, since onActivityResult and
     * the handler dispatch on them.
     */
    private static final int REQUEST_VALIDATE_FRIEND = 0xFE43; // 添加好友
    private static final int MSG_REFRESH_UNREAD = 0xFE44;
    private static final int REQUEST_SEARCH_READERS = 0xFE45;

    private ReadTimeFriendAdapter adapter;
    private ContactCacheManager contactDataManager;
    /**
     * Tracks which label the select-all button shows; it starts true because a successful load
     * selects every loaded user.
     */
    private boolean allSelected = true;
    private RemindPopupWindow remindPopup;
    private ChatGroupInfo chatGroup;
    /**
     * Group id and message id joined by an underscore, e.g. groupId g1 and msgId m9 give g1_m9; it
     * is passed to the reminder URL.
     */
    private String conversationKey;
    /**
     * The same list instance is handed to the adapter, so it must be updated with clear and addAll
     * rather than replaced, followed by notifyDataSetChanged.
     */
    private ArrayList<ContactPersonInfo> displayedUsers; // 显示的数据列表
    /**
     * Shared with the adapter through setSelectedItems, so after onActivityCreated it is only
     * mutated in place; only onAttach may swap in the caller's preselection, before the adapter
     * captures it.
     */
    private ArrayList<ContactPersonInfo> selectedUsers = new ArrayList<>(); // 被选中的数据列表
    /**
     * Full list from the arguments, used only as the source for keyword filtering.
     */
    private ArrayList<ContactPersonInfo> allUsers;
    private ContactInfoLoader contactUpdater;
    private String mgsId; // 消息id
    private String groupId;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment; it reacts only to the refresh timeout message.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == MSG_REFRESH_UNREAD) {
                onRefreshTimeout();
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle bundle = getArguments();
        groupId = bundle.getString("groupId");
        mgsId = bundle.getString("msgId");
        allUsers = bundle.getParcelableArrayList("allData");
        conversationKey = groupId + "_" + mgsId;
        // A preselection from the arguments replaces the default empty list here, before
        // onActivityCreated gives the list to the adapter.
        ArrayList<ContactPersonInfo> selectedItems = bundle.getParcelableArrayList("selectedItems");
        if (selectedItems != null) {
            this.selectedUsers = selectedItems;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        contactDataManager = new ContactCacheManager(getActivity());
        contactUpdater = new ContactInfoLoader(getActivity());
        displayedUsers = new ArrayList<>();
        adapter = new ReadTimeFriendAdapter(getContext(), displayedUsers);
        adapter.setSelectedItems(selectedUsers);
        adapter.setChoiceMode(true);
        adapter.setContactInfoLoader(contactUpdater);
        adapter.setContactActionListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        chatGroup = ChatGroupManager.getGroupInfo(groupId);
        loadingView.setVisibility(View.GONE);

        // Closes the screen when the group is unknown, or when it reports more than one member but
        // its member list is still empty, since reminders need the group data.
        if (chatGroup == null || (chatGroup.getMemberCount() > 1 && chatGroup.getMembers().isEmpty())) {
            ToastUtils2.showText(getContext(), "获取群聊信息失败！");
            hostActivity.finish();
            return;
        }

        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                scheduleRefresh();
            }
        });

        // With no searchListener the fragment runs standalone: it builds its own title bar and
        // search header, then starts the first load. Otherwise the title bar is hidden and no load
        // is started here.
        if (searchListener == null) {
            titleBar.selectAllButton.setVisibility(View.VISIBLE);
            // Starts with the cancel-select-all label to match allSelected being true.
            titleBar.selectAllButton.setText(R.string.public_cancel_select_all);
            titleBar.selectAllButton.setTextColor(0xFF0099FF);
            titleBar.selectAllButton.setOnClickListener(this);
            titleBar.tvMainTitle.setText("未读人员");
            titleBar.btnRight.setVisibility(View.VISIBLE);
            titleBar.btnRight.setOnClickListener(this);
            refreshSelectedCount();
            addSearchHeader();
            searchBar.setOnClickListener(this);
            scheduleRefresh();

        } else {
            titleBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == titleBar.selectAllButton) {
            if (allSelected) { // 全选->取消全选
                selectedUsers.clear();
                allSelected = false;
                titleBar.selectAllButton.setText(R.string.public_select_all);
            } else { // 取消全选->全选
                selectedUsers.clear();
                // Select-all copies displayedUsers, so after a keyword filter only the matching
                // users are selected.
                selectedUsers.addAll(displayedUsers);
                allSelected = true;
                titleBar.selectAllButton.setText(R.string.public_cancel_select_all);
            }
            adapter.notifyDataSetChanged();
            refreshSelectedCount();
        } else if (v == searchBar) {
            Intent intent = new Intent(getActivity(), GroupMsgUnReadersRemindSearchActivity.class);
            // The fragment's own arguments bundle is reused and overwritten with the currently
            // displayed list and the selection before it goes to the search screen. With no
            // arguments the search screen gets no extras.
            Bundle bundle = getArguments();
            if (bundle != null) {
                bundle.putParcelableArrayList("allData", displayedUsers);
                bundle.putBoolean("choiceModel", true); // 选择模式
                bundle.putInt("selCount", selectedUsers.size()); // 已选数量
                bundle.putParcelableArrayList("selectedItems", selectedUsers); // 已选数据列表
                intent.putExtras(bundle);
            }
            startActivityForResult(intent, REQUEST_SEARCH_READERS);
        } else if (v == titleBar.btnRight) {
            // The right title button opens the reminder options through onSearchCancel.
            onSearchCancel();
        }
    }

    /**
     * 加载未读人员，20秒后仍在加载则显示重新加载按钮
     */
    private void scheduleRefresh() {
        loadUnreadUsers();
        // Removing any pending timeout first keeps a single timer, so a reload restarts the 20000
        // ms window instead of stacking timeouts.
        refreshHandler.removeMessages(MSG_REFRESH_UNREAD);
        refreshHandler.sendEmptyMessageDelayed(MSG_REFRESH_UNREAD, 20 * 1000L);
    }

    /**
     * 获取未读用户列表并更新dataSource
     */
    private void loadUnreadUsers() {
        // Unread ids come from the read status of this message, and the count goes to the host
        // activity before any network work.
        List<String> res = ChatMessageHelper.getInstance().getReadStatus(mgsId).getUnReadUserIds();
        if (getContext() instanceof GroupMsgReadersActivity) {
            ((GroupMsgReadersActivity) getContext()).setUnreadCount(res.size());
        }
        // With no unread users the empty tip shows and search is hidden, and no contact query is
        // made.
        if (res.isEmpty()) {
            displayedUsers.clear();
            adapter.notifyDataSetChanged();
            noDataTipView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            listView.onRefreshComplete();
            searchBar.hide();
            return;
        }
        // When offline, a toast appears and the reload button is shown instead of querying
        // contacts.
        if (!FileDownloader.isNetworkAvailable(getContext())) {
            ToastUtils2.showToast(getContext(), R.string.exception_connect_timeout);
            resetToRemindButton();
            return;
        }

        TaskCallback callback = new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                // The callback can arrive after the screen has closed, so it returns early once
                // the activity has finished.
                if (ActivityUtils.isActivityFinished(getActivity())) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                noDataTipView.setVisibility(View.GONE);
                listView.onRefreshComplete();
                List<ContactPersonInfo> list = (List<ContactPersonInfo>) result;
                displayedUsers.clear();
                if (list != null && !list.isEmpty()) {
                    displayedUsers.addAll(list);
                    selectedUsers.clear();
                    // Every loaded user starts selected, which matches the initial state of the
                    // select-all button.
                    selectedUsers.addAll(list);
                    refreshSelectedCount();
                    searchBar.show();
                } else {
                    // A null or empty result is handled like a failure and shows the reload
                    // button.
                    resetToRemindButton();
                }

                adapter.notifyDataSetChanged();
                // Two follow-up loads fill in details of the shown contacts, and each one
                // refreshes the adapter when it completes.
                loadPersonInfo();
                contactUpdater.loadUserInfo(displayedUsers, new TaskCallback() {
                    @Override
                    public void onPostExecute(Object result) {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        };
        ContactQueryManager.getInstance(getContext()).queryContacts(res, callback);
    }

    /**
     * 加载超时后显示重新加载按钮
     */
    private void onRefreshTimeout() {
        // 超时
        if (loadingView.getVisibility() == View.VISIBLE || listView.isRefreshing()) {
            // Acts only while loading or refreshing is still visible, so a load that finished
            // within 20 seconds is left as is.
            resetToRemindButton();
        }
    }

    /**
     * Puts the screen into the retry state: spinner and empty tip hidden, reload button visible,
     * search hidden.
     */
    private void resetToRemindButton() {
        loadingView.setVisibility(View.GONE);
        listView.onRefreshComplete();
        reloadView.setVisibility(View.VISIBLE);
        noDataTipView.setVisibility(View.GONE);
        searchBar.hide();
    }

    /**
     * 补全联系人详细信息
     */
    protected void loadPersonInfo() {
        // Only contacts the cache manager reports as incomplete are fetched; when there are none,
        // no request is made.
        List<ContactPersonInfo> list = contactDataManager.findIncomplete(displayedUsers);
        if (list.isEmpty()) {
            return;
        }
        contactDataManager.setPendingList(list);
        contactDataManager.loadPending(new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                if (ActivityUtils.isActivityFinished(getActivity())) {
                    return;
                }
                // The response is unwrapped from TDataList to TList to list, and a null at any
                // level skips the merge.
                if (result != null) {
                    TDataList<ContactPersonInfo> response = (TDataList<ContactPersonInfo>) result;
                    if (response.getData() != null) {
                        TList<ContactPersonInfo> data = response.getData();
                        if (data.getList() != null) {
                            // Merging into displayedUsers in place lets the adapter show the
                            // filled-in fields.
                            contactDataManager.mergeInfo(displayedUsers, data.getList());
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a row toggles its selection; contains and remove rely on ContactPersonInfo
        // equality.
        ContactPersonInfo friend = (ContactPersonInfo) parent.getItemAtPosition(position);
        if (friend != null) {
            if (selectedUsers.contains(friend)) {
                selectedUsers.remove(friend);
            } else {
                selectedUsers.add(friend);
            }
            adapter.notifyDataSetChanged();
            refreshSelectedCount();
        }
    }

    // 添加好友点击
    @Override
    public void onAddFriendClick(ContactPersonInfo data, boolean isFriend) {
        // Opens friend validation for the contact's puid, passing the negation of isFriend as the
        // last argument.
        ValidateFriendActivity.startByPuid(getActivity(), REQUEST_VALIDATE_FRIEND,
                data.getPuid(), !isFriend);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_VALIDATE_FRIEND) { // 好友验证返回
            if (resultCode == Activity.RESULT_OK) {
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_SEARCH_READERS) {
            // The search screen returns RESULT_CANCELED with data carrying its selection, which
            // replaces the local selection in place. RESULT_OK closes this screen as well.
            if (resultCode == Activity.RESULT_CANCELED && data != null) {
                ArrayList<ContactPersonInfo> selectedItems = data.getParcelableArrayListExtra("selectedItems");
                if (selectedItems != null) {
                    this.selectedUsers.clear();
                    this.selectedUsers.addAll(selectedItems);
                }
                refreshSelectedCount();
                adapter.notifyDataSetChanged();
            } else if (resultCode == Activity.RESULT_OK) {
                getActivity().finish();
            }
        }
    }

    private void refreshSelectedCount() {
        // The selected count is reported through onSearchItemSelected.
        onSearchItemSelected(selectedUsers.size());
    }

    @Override
    public void setKeyword(String key) {
        filterByKeyword(key);
    }

    private void filterByKeyword(String pattern) {
        // An empty keyword or a missing source list returns early and leaves the current display
        // unchanged. Otherwise the display is rebuilt from allUsers, so each keyword filters the
        // full list rather than the previous result.
        if (StringUtils2.isEmpty(pattern) || allUsers == null
                || allUsers.isEmpty()) {
            return;
        }
        List<ContactPersonInfo> findItems = new ArrayList<>();
        for (int i = 0; i < allUsers.size(); i++) {
            ContactPersonInfo item = allUsers.get(i);
            if (item.isSearchResult(pattern)) {
                findItems.add(item);
            }
        }
        displayedUsers.clear();
        displayedUsers.addAll(findItems);
        adapter.notifyDataSetChanged();
        if (findItems.isEmpty()) {
            noDataTipView.setVisibility(View.VISIBLE);
        } else {
            noDataTipView.setVisibility(View.GONE);
        }
    }

    private void showRemindOptions() {
        // The popup and its listener are created once and reused on later openings.
        if (remindPopup == null) {
            remindPopup = new RemindPopupWindow(getContext());
            remindPopup.setRemindOptionListener(new RemindPopupWindow.RemindOptionListener() {
                @Override
                public void onEmailRemind() {
                    showUnreadEmailDialog();
                }

                @Override
                public void onSmsRemind() {
                    showUnreadSmsDialog();
                }

                @Override
                public void onCallRemind() {
                    showUnreadCallDialog();
                }

                @Override
                public void onInAppRemind() {
                    showUnreadInAppDialog();
                }
            });
        }
        // Anchored at the bottom of the fragment's root view.
        remindPopup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
    }

    private void showUnreadCallDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        // The message is a prefix, the selected count, then a suffix, so with 3 selected it reads
        // prefix, 3, suffix. The count is read when the dialog is built, not when it is confirmed.
        dialog.setMessage(getString(R.string.message_notice_UnreadCallReminder) + selectedUsers.size() +
                getString(R.string.message_notice_Unread));
        dialog.setNegativeButton(R.string.comment_cancle, null)
                .setPositiveButton(R.string.comment_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // 发送通话提醒
                                sendCallRemind();
                            }
                        });
        dialog.show();
    }

    public void showUnreadEmailDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        // Same shape as the call dialog, with the email prefix, and sendEmailRemind runs on
        // confirm.
        dialog.setMessage(getString(R.string.message_notice_UnreadEmailReminder) + selectedUsers.size() +
                getString(R.string.message_notice_Unread));
        dialog.setNegativeButton(R.string.comment_cancle, null)
                .setPositiveButton(R.string.comment_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // 发送邮件提醒
                                sendEmailRemind();
                            }
                        });
        dialog.show();
    }

    public void showUnreadSmsDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setMessage(getString(R.string.message_notice_UnreadSmsReminder) + selectedUsers.size() +
                getString(R.string.message_notice_Unread));
        dialog.setNegativeButton(R.string.comment_cancle, null)
                .setPositiveButton(R.string.comment_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // 发送短信提醒
                                sendSmsRemind();
                            }
                        });
        dialog.show();
    }

    public void showUnreadInAppDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setMessage(getString(R.string.message_notice_UnreadInAppReminder) + selectedUsers.size() +
                getString(R.string.message_notice_Unread));
        dialog.setNegativeButton(R.string.comment_cancle, null)
                .setPositiveButton(R.string.comment_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // 发送应用内提醒
                                sendInAppRemind();
                            }
                        });
        dialog.show();
    }

    @Override
    public void onSearchCancel() {
        // Hides the keyboard before the popup opens, so both a search cancel and the right title
        // button lead to the reminder choices.
        hideSoftInput();
        showRemindOptions();
    }

    private void sendCallRemind() {
        sendRemind("3");
    }

    private void sendEmailRemind() {
        sendRemind("1");
    }

    private void sendSmsRemind() {
        sendRemind("2");
    }

    private void sendInAppRemind() {
        sendRemind("4");
    }

    /**
     * @param remindType 提醒方式：
     *                   1 邮件
     *                   2 短信
     *                   3 通话
     *                   4 应用内
     */
    private void sendRemind(String remindType) {
        // Checks run in order: a reminder type, then network, then a logged-in user; each failure
        // stops before any request is made.
        if (StringUtils2.isEmpty(remindType)) {
            return;
        }
        if (!FileDownloader.isNetworkAvailable(getContext())) {
            ToastUtils2.showNoNetwork(getContext());
            return;
        }
        if (LoginManager.getInstance(getContext()).getCurrentUser() == null) {
            ToastUtils2.showText(getContext(), "未登录");
            return;
        }

        // Only the in-app type, whose code contains 4, gets the group card attachment.
        List<NameValuePair> params = buildRemindParams(remindType.contains("4"));
        // A null or empty list means nothing is selected.
        if (params == null || params.isEmpty()) {
            ToastUtils2.showText(getContext(), "没有需要提醒的人员");
            return;
        }
        String groupName = ChatContactManager.getInstance(getContext()).getGroupName(chatGroup);
        // The URL carries the conversation key, group name and reminder type, while the selected
        // uids travel in the request parameters.
        String url = UrlConfig.getUnreadRemindUrl(getContext(), 1, conversationKey, groupName, remindType);
        HttpTask<String> task = new HttpTask<>(getContext(), url, params, String.class, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                if (ActivityUtils.isActivityFinished(getActivity())) {
                    return;
                }
                TData res = (TData) result;
                if (res == null) {
                    return;
                }
                // A result of 1 is success: the server message is shown, RESULT_OK goes to the
                // caller and the screen closes. Any other result shows the error message and keeps
                // the screen open.
                if (res.getResult() == 1) {
                    ToastUtils2.showText(getContext(), res.getMsg());
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    ToastUtils2.showText(getContext(), res.getErrorMsg());
                }
            }
        });
        task.execute();
    }

    private List<NameValuePair> buildRemindParams(boolean attachment) {
        List<NameValuePair> params = new ArrayList<>();
        // Returns null rather than an empty list when nothing is selected, which sendRemind turns
        // into a toast.
        if (selectedUsers == null || selectedUsers.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < selectedUsers.size(); i++) {
            ContactPersonInfo contact = selectedUsers.get(i);
            // Each uid is followed by a comma, so uids 7 and 9 give 7,9, with a trailing comma.
            builder.append(contact.getUid()).append(",");
        }
        params.add(new BasicNameValuePair("tuids", builder.toString()));
        // The group card holds the id, display name and picture list of the group.
        AttChatGroup group = new AttChatGroup();
        group.setGroupId(chatGroup.getGroupId());
        group.setGroupName(ChatContactManager.getInstance(getContext()).getGroupName(chatGroup));
        group.setListPic((ArrayList<String>) ChatContactManager.getInstance(getContext()).getGroupPics(chatGroup, new ArrayList<String>()));
        // 应用内提醒时附带群聊卡片
        if (attachment) {
            Attachment att = ForwardHelper.toAttachment(group);
            if (att != null) {
                List<Attachment> attachments = new ArrayList<>();
                attachments.add(att);
                // The card is sent as a one-element JSON list; if toAttachment returns null, the
                // request goes without it.
                params.add(new BasicNameValuePair("attachment", JsonParser.getInstance().toJson(attachments)));
            }
        }
        return params;
    }
}

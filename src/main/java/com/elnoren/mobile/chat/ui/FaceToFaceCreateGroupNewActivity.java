/*
 * Creates a face-to-face chat group as soon as the screen opens, then shows its invite code, a
 * code image and up to ten member avatars, and keeps that list current as people join or leave.
 * ChatCreator runs with an empty person selection, and its callback either closes the screen or
 * hands the invite info to bindInviteCode. bindInviteCode builds groupInfo from the IM SDK's local
 * group, seeds memberIds with the owner and starts loadMembers. loadMembers resolves ids against
 * local contacts on a background executor and queries unknown ids once through
 * ContactQueryManager, whose answer triggers another load. The group change listener, registered
 * in onCreate and removed in onDestroy, feeds joins and exits of this group into memberIds, and
 * the join and share buttons rely on groupInfo and inviteCodeInfo that bindInviteCode sets.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.chat.ImInviteCodeInfo;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.chat.bean.ChatGroupInfo;
import com.elnoren.mobile.chat.manager.ChatContactManager;
import com.elnoren.mobile.chat.manager.ChatCreator;
import com.elnoren.mobile.chat.manager.ChatGroupManager;
import com.elnoren.mobile.chat.util.MessageFactory;
import com.elnoren.mobile.chat.widget.TitleBarView;
import com.elnoren.mobile.common.ExecutorProvider;
import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.SelPersonInfo;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.loader.ContactQueryManager;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.ApiUrls;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.ActivityUtils;
import com.elnoren.core.util.DisplayUtil;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastUtils2;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMucSharedFile;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

public class FaceToFaceCreateGroupNewActivity extends BaseActivity2 {

    /**
     * Static, so every instance shares it; loadMembers runs its contact lookups here instead of on
     * the main thread.
     */
    private static Executor taskExecutor = ExecutorProvider.getExecutor();

    private TitleBarView titleBar;

    private SwipeMenuRecyclerView memberRecyclerView;
    private TextView joinGroupButton;
    private View loadingView;
    private TextView invitationCodeText;
    private ImageView invitationCodeImage;

    private FaceToFacePersonAdapter memberAdapter;
    /**
     * Made a synchronized list in the constructor because background loads copy it while group
     * listener callbacks add and remove ids.
     */
    private List<String> memberIds;
    /**
     * The same list object the adapter was given; it is only cleared and refilled in
     * onPersonsLoaded, followed by notifyDataSetChanged.
     */
    private List<ContactPersonInfo> members;
    /**
     * Ids already sent to the remote contact query; without it an id that never resolves would
     * cause an endless load, query and load cycle.
     */
    private final Set<String> queriedIds = new HashSet<>();

    private ChatGroupInfo groupInfo;

    private ContactManager contactManager;

    /**
     * Set in bindInviteCode; shareGroup reads the invite code from it.
     */
    private ImInviteCodeInfo inviteCodeInfo;

    public FaceToFaceCreateGroupNewActivity() {
        members = new ArrayList<>();
        memberIds = Collections.synchronizedList(new ArrayList<String>());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_to_face_create_group_new);
        initViews();
        contactManager = ContactManager.getInstance(this);
        titleBar.btnBack.setVisibility(View.VISIBLE);
        titleBar.tvMainTitle.setText(getString(R.string.face_to_face_create_group));
        titleBar.btnRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.group_shared, 0, 0, 0);
        requestInviteCode();

        // Member avatars are laid out five per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);

        memberRecyclerView.setLayoutManager(layoutManager);
        memberAdapter = new FaceToFacePersonAdapter(this, members);
        memberRecyclerView.setAdapter(memberAdapter);
        joinGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // groupInfo is set only once the invite code arrives, so a tap on this button
                // before that point is ignored.
                if (groupInfo == null) return;
                startGroupChat(groupInfo.getGroupId());
            }
        });
        titleBar.btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareGroup();
            }
        });
        // The listener is live from here on, before groupInfo exists, and is removed again in
        // onDestroy.
        EMClient.getInstance().groupManager().addGroupChangeListener(groupChangeListener);
    }

    private void initViews() {
        titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        memberRecyclerView = (SwipeMenuRecyclerView) findViewById(R.id.rv_main);
        joinGroupButton = (TextView) findViewById(R.id.tvJoinGroup);
        loadingView = findViewById(R.id.vLoadding);
        invitationCodeText = (TextView) findViewById(R.id.tvInvitationCode);
        invitationCodeImage = (ImageView) findViewById(R.id.ivInvitationCode);
    }

    /**
     * Runs group creation with an empty SelPersonInfo; a null or zero result closes the screen,
     * and any other result is treated as the invite info.
     */
    private void requestInviteCode() {
        getIntent().putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_FACE_TO_FACE);
        ChatCreator groupCreator = new ChatCreator(this, new SelPersonInfo(), new TaskCallback() {
            @Override
            public void onPostExecute(Object o) {
                if (o == null || o == Integer.valueOf(0)) {
                    finish();
                } else {
                    bindInviteCode((ImInviteCodeInfo) o);
                }
            }
        });
        groupCreator.create(null, true, 0);
    }

    /**
     * Looks the group up in the IM SDK's local group manager by the invite's group id; if none is
     * found, a failure toast is shown and the screen closes without setting groupInfo.
     */
    private void bindInviteCode(ImInviteCodeInfo inviteInfo) {
        this.inviteCodeInfo = inviteInfo;

        EMGroup group = EMClient.getInstance().groupManager().getGroup(inviteInfo.getChatgroupId());

        if (group == null) {
            ToastUtils2.showToast(this, "创建群聊失败");
            finish();
            return;
        }

        groupInfo = new ChatGroupInfo(group);
        String code2Url = inviteInfo.getCode2Url();
        // Asks for a 120dp image: on a screen where 120dp is 360px, every "origin" in the URL
        // becomes "360_360"; an empty or null URL is passed to loadImage unchanged.
        int size = DisplayUtil.dp2px(this, 120f);
        if (!TextUtils.isEmpty(code2Url)) {
            code2Url = code2Url.replace("origin", size + "_" + size);
        }
        invitationCodeText.setText(inviteInfo.getInviteCode());
        ActivityUtils.loadImage(this, code2Url, invitationCodeImage);

        loadingView.setVisibility(View.GONE);
        titleBar.btnRight.setVisibility(View.VISIBLE);

        // Only the owner is known at this point; every other member arrives later through
        // onMemberJoined.
        memberIds.add(groupInfo.getOwner());
        loadMembers();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Each call builds the display list from a snapshot of memberIds, resolving ids in the
     * background and applying the result on the main thread.
     */
    private void loadMembers() {
        // A new list is made on every call, so each pass queries only the ids that are unknown in
        // that pass and were not queried before.
        final List<String> unknownIds = new ArrayList<String>();

        AsyncTask task = new AsyncTask<Void, Void, ArrayList<ContactPersonInfo>>() {

            @Override
            protected ArrayList<ContactPersonInfo> doInBackground(Void... voids) {
                return loadPersons(voids);
            }

            @Override
            protected void onPostExecute(ArrayList<ContactPersonInfo> persons) {
                onPersonsLoaded(persons);
            }

            protected ArrayList<ContactPersonInfo> loadPersons(Void... voids) {

                ArrayList<ContactPersonInfo> personList = new ArrayList<ContactPersonInfo>();

                ContactPersonInfo person;
                int count = 0;
                // at most 10 members are shown
                for (String uid : new ArrayList<String>(memberIds)) {
                    person = contactManager.getContact(uid);
                    if (person != null) {
                        personList.add(person);
                    } else {
                        // The placeholder carries only the uid so the avatar slot still appears,
                        // and the id is recorded for a remote lookup.
                        personList.add(buildPersonInfo(uid));
                        unknownIds.add(uid);
                    }
                    count++;
                    if (count == 10) {
                        break;
                    }
                }

                return personList;
            }

            protected void onPersonsLoaded(ArrayList<ContactPersonInfo> persons) {
                // The task can finish after the user has left, so its result is dropped once the
                // activity is finishing.
                if (!ActivityUtils.isActivityFinished(FaceToFaceCreateGroupNewActivity.this)) {

                    members.clear();
                    if (persons != null) {
                        members.addAll(persons);
                    }

                    // Example: the first pass finds a and b unknown, queries both and records {a,
                    // b}; if b is still unknown after the reload, b is removed here, the list is
                    // empty and no further query is made.
                    unknownIds.removeAll(queriedIds);
                    queriedIds.addAll(unknownIds);
                    if (!unknownIds.isEmpty()) {
                        fetchPersonInfo(unknownIds);
                    }

                    memberAdapter.notifyDataSetChanged();
                }
            }

        };
        task.executeOnExecutor(taskExecutor, new Void[]{});
    }

    /**
     * Queries the given ids asynchronously; a non-null result while the activity is alive triggers
     * loadMembers, which re-reads the local contacts.
     */
    private void fetchPersonInfo(List<String> personIds) {
        ContactQueryManager manager = ContactQueryManager.getInstance(this);
        manager.queryContacts(personIds, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                if (!ActivityUtils.isActivityFinished(FaceToFaceCreateGroupNewActivity.this)) {
                    if (result != null) {
                        // Reloads from the local store, on the assumption that the query stored
                        // the fetched people there. Ids that still fail to resolve are not queried
                        // again.
                        loadMembers();
                    }
                }
            }
        });
    }

    /**
     * Returns null for an empty uid; otherwise a contact with only its uid set.
     */
    private ContactPersonInfo buildPersonInfo(String uid) {
        if (TextUtils.isEmpty(uid)) return null;

        ContactPersonInfo person = new ContactPersonInfo();
        person.setUid(uid);

        return person;
    }

    /**
     * Does nothing for an empty id. Otherwise it inserts a message from the current user addressed
     * to the group, opens ChattingActivity for that group, and returns RESULT_OK to the caller
     * before closing.
     */
    private void startGroupChat(String imGroupName) {
        if (StringUtil.isEmpty(imGroupName)) return;

        EMMessage emMessage = MessageFactory.createMessage();

        String uid = ApiUrls.getUid(FaceToFaceCreateGroupNewActivity.this);
        emMessage.setFrom(uid);

        String toGid = imGroupName;
        emMessage.setTo(toGid);
        ChatGroupManager.insertMessage(emMessage);

        Intent intent = new Intent(FaceToFaceCreateGroupNewActivity.this, ChattingActivity.class);
        intent.putExtra("imGroupName", imGroupName);
        startActivity(intent);

        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Only member joins and exits are handled, and only for the group this screen created; all
     * other events are ignored.
     */
    EMGroupChangeListener groupChangeListener = new EMGroupChangeListener() {

        @Override
        public void onInvitationReceived(String groupId, String groupName, String inviter, String reason) {
        }

        @Override
        public void onInvitationAccepted(String groupId, String inviter, String reason) {

        }

        @Override
        public void onInvitationDeclined(String groupId, String invitee, String reason) {

        }

        @Override
        public void onUserRemoved(String groupId, String groupName) {

        }

        @Override
        public void onGroupDestroyed(String groupId, String groupName) {

        }

        @Override
        public void onAutoAcceptInvitationFromGroup(String groupId, String inviter, String inviteMessage) {
        }

        @Override
        public void onMuteListAdded(String groupId, List<String> mutes, long muteExpire) {

        }

        @Override
        public void onMuteListRemoved(String groupId, List<String> mutes) {

        }

        @Override
        public void onAdminAdded(String groupId, String administrator) {

        }

        @Override
        public void onAdminRemoved(String groupId, String administrator) {

        }

        @Override
        public void onOwnerChanged(String groupId, String newOwner, String oldOwner) {

        }

        @Override
        public void onMemberJoined(final String groupId, String member) {
            // Events for other groups are ignored by comparing against groupInfo, which
            // bindInviteCode sets.
            if (!StringUtil.isEqual(groupId, groupInfo.getGroupId())) return;

            memberIds.add(member);
            loadMembers();
        }

        @Override
        public void onMemberExited(final String groupId, String member) {
            if (!StringUtil.isEqual(groupId, groupInfo.getGroupId())) return;

            // List.remove(Object) drops only the first matching id.
            memberIds.remove(member);
            loadMembers();
        }

        @Override
        public void onAnnouncementChanged(String groupId, String announcement) {
        }

        @Override
        public void onSharedFileAdded(String groupId, EMMucSharedFile sharedFile) {

        }

        @Override
        public void onSharedFileDeleted(String groupId, String fileId) {

        }

        @Override
        public void onRequestToJoinReceived(String groupId, String s1, String s2, String s3) {

        }

        @Override
        public void onRequestToJoinAccepted(String s, String s1, String s2) {

        }

        @Override
        public void onRequestToJoinDeclined(String s, String s1, String s2, String s3) {

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered so the SDK no longer calls into this activity once it is destroyed.
        EMClient.getInstance().groupManager().removeGroupChangeListener(groupChangeListener);
    }

    /**
     * Packs the group id, its display name, the invite code and the group pictures into an
     * AttChatGroup inside a SourceData of type 23, then passes it to ForwardHelper. groupInfo and
     * inviteCodeInfo must already be set by bindInviteCode.
     */
    private void shareGroup() {
        ChatContactManager chatContactManager = ChatContactManager.getInstance(FaceToFaceCreateGroupNewActivity.this);
        AttChatGroup attChatGroup = new AttChatGroup();
        attChatGroup.setGroupId(groupInfo.getGroupId());
        attChatGroup.setGroupName(chatContactManager.getGroupName(groupInfo));
        attChatGroup.setInviteCode(inviteCodeInfo.getInviteCode());
        ArrayList<String> listPic = new ArrayList<>();
        // getGroupPics is given an empty list, and its result is cast back to ArrayList for
        // setListPic.
        attChatGroup.setListPic((ArrayList<String>) chatContactManager.getGroupPics(groupInfo, listPic));
        SourceData attachment = new SourceData();
        attachment.setSourceType(23);
        attachment.setAttChatGroup(attChatGroup);
        ForwardHelper.forward(this, attachment);
    }
}

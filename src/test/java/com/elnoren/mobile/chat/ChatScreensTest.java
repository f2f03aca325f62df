/*
 * Robolectric tests that drive the real chat, group, forward, image viewer and notice activities
 * from the user's side. setUp signs in a user with puid p-me and points ApiUrls at a LocalServer;
 * the server answers paths registered with put and records every request for later asserts. Each
 * step between screens takes the intent the current activity started from its shadow, then builds
 * the target activity from it. Background work is awaited by loops that sleep and idle the main
 * looper, bounded at 1500 rounds. Small helpers walk the view tree to find views by class or text
 * and to collect texts.
 */
package com.elnoren.mobile.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.CourseInfoView;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.manager.GroupMessageAcker;
import com.elnoren.mobile.chat.manager.VoiceMessagePlayer;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.ChattingForSearchActivity;
import com.elnoren.mobile.chat.ui.ConversationListInFolderActivity;
import com.elnoren.mobile.chat.ui.ConversationNewGroupDetailActivity;
import com.elnoren.mobile.chat.ui.ConversationPersonDetailActivity;
import com.elnoren.mobile.chat.ui.ConversationSearchActivity;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.chat.ui.CourseMissionListActivity;
import com.elnoren.mobile.chat.ui.CreateChatOrAddMemberActivity;
import com.elnoren.mobile.chat.ui.GroupMsgReadersActivity;
import com.elnoren.mobile.chat.ui.GroupNameEditActivity;
import com.elnoren.mobile.chat.util.VoiceRecordBuffer;
import com.elnoren.mobile.common.ExecutorProvider;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.SelPersonInfo;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.forward.ForwardForQRCodeActivity;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAddMemberActivity;
import com.elnoren.mobile.group.ui.GroupInviteActivity;
import com.elnoren.mobile.group.ui.NewGroupInfoActivity;
import com.elnoren.mobile.group.ui.TopicCreateFolderActivity;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.elnoren.mobile.notify.NoticeTabTest;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.stub.LocalServer;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The screens the chat screens open (message search, the conversation folder, a group message's
 * read receipts, the info pages, a course chat's task list), the forward screen's QR card, the
 * image viewer's save and a new group's topic folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

    /**
     * A fresh server is made for each test and stopped in tearDown.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(null);
        // With this property set, ApiUrls builds its request URLs against the local server;
        // tearDown clears it so no other test sees it.
        System.setProperty(ApiUrls.HOST_PROPERTY, server.url());
        UserInfo user = new UserInfo();
        user.setId("me");
        user.setPuid("p-me");
        // A saved logged-in user is needed before any screen starts. Several asserts expect
        // puid=p-me in the request URLs.
        user.setLoginState(1);
        LoginManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    /**
     * Opens a chat whose peer is named by one extra: the imUsername key is used for one-to-one
     * chats and imGroupName for groups. It then sends one message, clicking send even when the
     * text is empty, and idles so the UI work that the send posted has run before the caller
     * looks.
     */
    private static ChattingActivity openChat(String extra, String id, String text) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChattingActivity.class);
        intent.putExtra(extra, id);
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
        ((EditText) chat.findViewById(R.id.etChatInput)).setText(text);
        chat.findViewById(R.id.btnChatSend).performClick();
        // Runs everything queued on the main looper, so the sent row is in the list.
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }

    @Test
    public void messageSearchOpensTheChatAtTheHitUnderThePersonsName() throws Exception {
        ContactPersonInfo person = new ContactPersonInfo();
        person.setUid("u-search");
        person.setName("Chen Jing");
        ContactManager.getInstance(RuntimeEnvironment.getApplication()).insertAll(Collections.singletonList(person));
        ChattingActivity chat = openChat("imUsername", "u-search", "hello");
        // Sends 20 more messages, where only the tenth (i == 9) contains the search word. The 2 ms
        // sleep keeps consecutive sends apart in time.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(2);
            ((EditText) chat.findViewById(R.id.etChatInput)).setText(i == 9 ? "see you at the meeting" : "row " + i);
            chat.findViewById(R.id.btnChatSend).performClick();
        }
        chat.findViewById(R.id.btnChatSearch).performClick();
        // The search screen is built from the intent the chat's search button started.
        ConversationSearchActivity search = Robolectric.buildActivity(ConversationSearchActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        // A plain search: no chooser footer ("已选择0项" / OK).
        assertFalse(NoticeTabTest.texts(search.getWindow().getDecorView(), new ArrayList<String>())
                .contains(search.getString(R.string.search_selected_count, 0)));
        ((EditText) findByClass(search.getWindow().getDecorView(), EditText.class)).setText("MEETING");
        // Typing upper-case MEETING while the stored text is lower case means the search must
        // match regardless of case to find exactly the one hit.
        shadowOf(Looper.getMainLooper()).idle();
        // Taps the first result, which should be the only matching message.
        shadowOf((ListView) findByClass(search.getWindow().getDecorView(), ListView.class)).performItemClick(0);

        ChattingActivity hit = Robolectric.buildActivity(ChattingForSearchActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The title shows the contact name inserted into ContactManager for u-search, not the uid.
        assertEquals("Chen Jing", ((TextView) hit.findViewById(R.id.tvChatTitle)).getText().toString());
        ListView messages = hit.findViewById(R.id.lvChatMessages);
        // Child 0 is the hit itself, so the chat opened from a search starts at the matching
        // message rather than at the latest one.
        assertEquals("see you at the meeting", ((TextView) messages.getChildAt(0)).getText().toString());
    }

    @Test
    public void folderButtonFilesTheConversationAndListsIt() {
        ChattingActivity chat = openChat("imUsername", "u-folder", "file me");
        chat.findViewById(R.id.btnChatFolder).performClick();
        Activity folder = Robolectric.buildActivity(ConversationListInFolderActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // No contact exists for u-folder, so the folder list is expected to show the conversation
        // id itself.
        assertTrue(texts(folder.getWindow().getDecorView()).contains("u-folder"));
    }

    @Test
    public void readReceiptsCountWhoReadAGroupMessage() {
        // Besides the owner the group has two members, m1 and m2, so the receipts page has one
        // reader and one non-reader to count.
        EMGroup group = EMClient.getInstance().groupManager().createGroup("me", "team", "", new String[]{"m1", "m2"});
        ChattingActivity chat = openChat("imGroupName", group.getGroupId(), "please read");
        List<EMMessage> sent = EMClient.getInstance().chatManager().getConversation(group.getGroupId()).getAllMessages();
        // The last stored message is the one openChat just sent.
        EMMessage message = sent.get(sent.size() - 1);

        // m1's device acknowledges the message as GroupMessageAcker does.
        EMMessage ack = EMMessage.createSendMessage(EMMessage.Type.CMD);
        // The ack is a CMD message carrying the group read-ack action, with the message id and the
        // reader's uid as attributes.
        ack.addBody(new EMCmdMessageBody(GroupMessageAcker.ACTION_GROUP_READ_ACK));
        ack.setChatType(EMMessage.ChatType.GroupChat);
        ack.setTo(group.getGroupId());
        ack.setAttribute("msgId", message.getMsgId());
        ack.setAttribute("uid", "m1");
        EMClient.getInstance().chatManager().sendMessage(ack);

        ListView list = chat.findViewById(R.id.lvChatMessages);
        // Calls the long-click listener directly on the last row; the view argument is null
        // because the listener is only given the position.
        list.getOnItemLongClickListener().onItemLongClick(list, null, list.getCount() - 1, 0);
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(GroupMsgReadersActivity.class.getName(), intent.getComponent().getClassName());
        Activity readers = Robolectric.buildActivity(GroupMsgReadersActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = texts(readers.getWindow().getDecorView());
        // The receipts page is expected to show a read count of 1 (m1) and an unread count of 1
        // (m2), and to list m1.
        assertTrue(texts.toString(), texts.contains("已读(1)") && texts.contains("未读(1)"));
        assertTrue(texts.toString(), texts.contains("m1"));
    }

    @Test
    public void infoPageRenamesAndDissolvesTheGroup() throws Exception {
        EMGroup group = EMClient.getInstance().groupManager().createGroup("me", "old name", "", new String[]{"m1"});
        ChattingActivity chat = openChat("imGroupName", group.getGroupId(), "hi");
        chat.findViewById(R.id.btnChatInfo).performClick();
        Intent infoIntent = shadowOf(chat).getNextStartedActivity();
        ConversationPersonDetailActivity info = Robolectric.buildActivity(ConversationPersonDetailActivity.class,
                infoIntent).setup().get();
        // The info page opened from the group chat shows the group's current name.
        assertTrue(texts(info.getWindow().getDecorView()).contains("old name"));

        info.findViewById(R.id.rlGroupName).performClick();
        Intent editIntent = shadowOf(info).getNextStartedActivity();
        GroupNameEditActivity edit = Robolectric.buildActivity(GroupNameEditActivity.class, editIntent).setup().get();
        ((EditText) findByClass(edit.getWindow().getDecorView(), EditText.class)).setText("new name");
        // The only Button on the edit screen is its save button.
        findByClass(edit.getWindow().getDecorView(), Button.class).performClick();
        // Polls because the edit screen finishes only after its rename completes.
        waitUntilFinished(edit);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Robolectric does not route results between separately built activities, so the edit
        // screen's result is handed to the info page by hand.
        shadowOf(info).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertTrue(texts(info.getWindow().getDecorView()).contains("new name"));

        info.findViewById(R.id.btnQuitGroup).performClick();
        // Confirms the dissolve dialog by clicking its OK text.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        waitUntilFinished(info);
        assertEquals(ConversationPersonDetailActivity.RESULT_GROUP_EXITED, shadowOf(info).getResultCode());
        // After dissolving, the IM client no longer knows the group.
        assertEquals(null, EMClient.getInstance().groupManager().getGroup(group.getGroupId()));
    }

    @Test
    public void voiceButtonRecordsAndTheVoiceShowsInTheChat() throws Exception {
        // Each read takes 5 ms and fills the buffer with one constant byte, so recording yields
        // non-empty audio at about real-time pace.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                SystemClock.sleep(5);
                Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 7);
                return sizeInBytes;
            }
        });
        // The record buffer is a singleton; releasing it first keeps state left by another test
        // out of this recording.
        VoiceRecordBuffer.getInstance().release();
        ChattingActivity chat = openChat("imUsername", "u-voice", "");
        chat.findViewById(R.id.btnChatVoice).performClick();
        // 200 ms between the two presses gives a recording of roughly 40 reads at 5 ms each.
        Thread.sleep(200);
        chat.findViewById(R.id.btnChatVoice).performClick();
        // Clears the fake source so later tests get the default recorder.
        ShadowAudioRecord.clearSource();
        shadowOf(Looper.getMainLooper()).idle();
        // The voice row is recognised by its placeholder text.
        assertTrue(texts(chat.findViewById(R.id.lvChatMessages)).contains("[录音]"));
    }

    @Test
    public void tappingAReceivedVoiceMessagePlaysAndAcksItAndTappingAgainStops() throws Exception {
        // Every media source reports a 1000 ms duration with no preparation delay, so playback
        // starts at once and is still running at the second tap.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        File file = File.createTempFile("voice", ".amr");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        // A received, successful voice message is saved before the chat opens, so it is row 0.
        EMMessage voice = EMMessage.createReceiveMessage(EMMessage.Type.VOICE);
        voice.addBody(new EMVoiceMessageBody(file));
        voice.setFrom("u-play");
        voice.setTo("me");
        voice.setStatus(EMMessage.Status.SUCCESS);
        EMClient.getInstance().chatManager().saveMessage(voice);
        ChattingActivity chat = openChat("imUsername", "u-play", "");
        ListView list = chat.findViewById(R.id.lvChatMessages);
        shadowOf(list).performItemClick(0);
        // The first tap starts playback, records the message id, and marks the message acked and
        // listened.
        assertEquals(voice.getMsgId(), VoiceMessagePlayer.playingMessageId);
        assertTrue(voice.isAcked() && voice.isListened());
        shadowOf(list).performItemClick(0);
        // The second tap on the same row stops playback and clears the playing id.
        assertEquals(null, VoiceMessagePlayer.playingMessageId);
    }

    @Test
    public void newGroupAddsMembersPickedFromAChat() {
        Group group = new Group();
        group.setId("g-new");
        group.setName("reading circle");
        Bundle data = new Bundle();
        // NewGroupInfoActivity reads the group from a Bundle stored under the data extra, with the
        // group itself under the groupInfo key.
        data.putParcelable("groupInfo", group);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewGroupInfoActivity.class);
        intent.putExtra("data", data);
        NewGroupInfoActivity info = Robolectric.buildActivity(NewGroupInfoActivity.class, intent).setup().get();
        clickText(info.getWindow().getDecorView(), "添加成员");
        GroupAddMemberActivity add = Robolectric.buildActivity(GroupAddMemberActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();

        // Opens the contact picker from the add-member screen.
        add.findViewById(R.id.addChatMember).performClick();
        Intent picker = shadowOf(add).getNextStartedActivity();
        ArrayList<ContactPersonInfo> picked = new ArrayList<>();
        for (String uid : new String[]{"p1", "p2"}) {
            ContactPersonInfo person = new ContactPersonInfo();
            person.setUid(uid);
            person.setName(uid);
            picked.add(person);
        }
        // The picker's answer is faked with two contacts under selectedItems; the confirm button
        // then shows a count of 2.
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selectedItems", picked));
        Button confirm = add.findViewById(R.id.btnRight);
        assertEquals("确定(2)", confirm.getText().toString());
        confirm.performClick();
        Intent invite = shadowOf(add).getNextStartedActivity();
        assertEquals(GroupInviteActivity.class.getName(), invite.getComponent().getClassName());
        // The invite screen receives the same group under args.
        assertEquals("g-new", ((Group) invite.getBundleExtra("args").getParcelable("groupInfo")).getId());
    }

    /** A new group chat with m1 and m3, as CreateChatOrAddMemberActivity starts its info page. */
    private static Intent newGroupInfoIntent() {
        // Builds the new-group flow with m1 and m3 picked and returns the last started intent that
        // targets ConversationNewGroupDetailActivity, or null if there is none.
        SelPersonInfo selection = new SelPersonInfo();
        for (String uid : new String[]{"m1", "m3"}) {
            ContactPersonInfo person = new ContactPersonInfo();
            person.setUid(uid);
            selection.list_person.add(person);
        }
        Activity create = Robolectric.buildActivity(CreateChatOrAddMemberActivity.class,
                new Intent().putExtra("selPersonInfo", selection)).setup().get();
        Intent intent = null;
        // getNextStartedActivity removes the intent it returns, so the loop drains every started
        // intent and ends on null.
        for (Intent next; (next = shadowOf(create).getNextStartedActivity()) != null; ) {
            intent = ConversationNewGroupDetailActivity.class.getName().equals(next.getComponent().getClassName()) ? next : intent;
        }
        return intent;
    }

    @Test
    public void newGroupInfoPageShowsAddedMembersAndClosesOnOk() throws Exception {
        Intent intent = newGroupInfoIntent();
        // The created group's id is the intent's imGroupName extra.
        EMGroup group = EMClient.getInstance().groupManager().getGroup(intent.getStringExtra("imGroupName"));
        ConversationNewGroupDetailActivity info = Robolectric.buildActivity(ConversationNewGroupDetailActivity.class,
                intent).setup().get();
        assertEquals("新建群聊", ((TextView) info.findViewById(R.id.tvTitle)).getText().toString());

        EMClient.getInstance().groupManager().addUsersToGroup(group.getGroupId(), new String[]{"m2"});
        Intent picker = new Intent(Intent.ACTION_PICK); // no picker adds to a chat group yet
        // Request code 22 plus an OK result with null data makes the page reload its members from
        // the group, which now includes m2.
        info.startActivityForResult(picker, 22);
        shadowOf(info).receiveResult(picker, Activity.RESULT_OK, null);
        // Laying the list out at a fixed size creates its rows, so texts can see the member names.
        info.findViewById(R.id.lvGroupUser).layout(0, 0, 480, 2000);
        List<String> texts = texts(info.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("m2") && info.findViewById(R.id.rlGroupMember).isShown());
        info.findViewById(R.id.btnRight).performClick();
        // OK closes the page.
        assertTrue(info.isFinishing());
    }

    @Test
    public void newGroupInfoPageStaysWhenTheGroupIsDissolvedBeforeItsMembersLoad() throws Exception {
        // The contact lookup returns no contacts.
        server.put("/contactsByUids", "{\"result\":1,\"data\":[]}");
        Intent intent = newGroupInfoIntent();
        // A slow network: the members' contacts are asked for only once the group is dissolved (on
        // another device).
        final CountDownLatch slow = new CountDownLatch(1);
        // Five tasks that block on the latch occupy the shared executor, holding the page's
        // contact lookup back until the latch opens.
        for (int i = 0; i < 5; i++) {
            ExecutorProvider.getExecutor().execute(() -> {
                try {
                    slow.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        ConversationNewGroupDetailActivity info = Robolectric.buildActivity(ConversationNewGroupDetailActivity.class,
                intent).setup().get();
        // The group is destroyed after the page is built and before the latch opens, so the member
        // load runs against a group that is gone.
        EMClient.getInstance().groupManager().destroyGroup(intent.getStringExtra("imGroupName"));
        slow.countDown();
        // Waits up to 1500 × 20 ms (30 s) for the contact request to reach the server.
        for (int i = 0; i < 1500 && !server.requests().toString().contains("/contactsByUids"); i++) {
            Thread.sleep(20);
        }
        // Then idles 25 rounds of 20 ms, about 0.5 s, so the lookup's result reaches the page.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The new-group title is still shown, meaning the page neither closed nor failed when the
        // group vanished.
        assertEquals("新建群聊", ((TextView) info.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void groupInfoPageAsksForAnUnknownMembersContactOnceAndLeavesASilencedGroupAlone() throws Exception {
        server.put("/contactsByUids", "{\"result\":1,\"data\":[]}");
        // The group's description JSON marks it silent, and its only member has no known contact.
        EMGroup group = EMClient.getInstance().groupManager().createGroup("me", "quiet room", "{\"silent\":1}",
                new String[]{"m-unknown"});
        final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
        // Records the action of every CMD message the client receives, to check whether a silence
        // command went out.
        EMMessageListener listener = new EMMessageListener() {
            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {
                for (EMMessage message : messages) {
                    commands.add(((EMCmdMessageBody) message.getBody()).action());
                }
            }
        };
        EMClient.getInstance().chatManager().addMessageListener(listener);
        ChattingActivity chat = openChat("imGroupName", group.getGroupId(), "hi");
        chat.findViewById(R.id.btnChatInfo).performClick();
        Robolectric.buildActivity(ConversationPersonDetailActivity.class, shadowOf(chat).getNextStartedActivity()).setup();
        // Gives the info page about 2 s (100 × 20 ms) to load its members.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        EMClient.getInstance().chatManager().removeMessageListener(listener);
        int asked = 0;
        for (String request : server.requests()) {
            // Counts contact requests that name m-unknown; exactly one is expected.
            asked += request.contains("/contactsByUids") && request.contains("m-unknown") ? 1 : 0;
        }
        assertEquals(server.requests().toString(), 1, asked);
        // Opening the info page must not send a silentTalk command for a group that is already
        // silenced.
        assertFalse(commands.toString(), commands.contains("silentTalk"));
    }

    @Test
    public void courseChatTaskListShowsTheClassTasksAndTheirCounts() throws Exception {
        server.put("/course/taskList", "{\"result\":1,\"data\":[{\"title\":\"Sign in, week 3\"},{\"title\":\"Quiz 2\"}]}");
        // Counts with status 1 and 2 feed the in-progress and ended buttons asserted below.
        server.put("/course/missionCounts", "{\"status\":1,\"data\":[{\"status\":1,\"count\":\"2\"},{\"status\":2,\"count\":\"7\"}]}");
        ChatCourseInfo course = new ChatCourseInfo();
        course.setCourseid("k1");
        course.setClassid("c1");
        course.setCoursename("Physics");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseChatActivity.class)
                .putExtra("imGroupName", "g-course").putExtra("chatCourseInfo", course);
        CourseChatActivity chat = Robolectric.buildActivity(CourseChatActivity.class, intent).setup().get();
        chat.findViewById(R.id.btnChatMissions).performClick();
        CourseMissionListActivity tasks = Robolectric.buildActivity(CourseMissionListActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        TextView inProgress = tasks.findViewById(R.id.rbtnLeft);
        // Polls until the second task title shows, which means the list has loaded.
        for (int i = 0; i < 1500 && !texts(tasks.getWindow().getDecorView()).contains("Quiz 2"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("进行中: 2", inProgress.getText().toString());
        assertEquals("已结束: 7", ((TextView) tasks.findViewById(R.id.rbtnRight)).getText().toString());
        assertTrue(texts(tasks.getWindow().getDecorView()).contains("Sign in, week 3"));
        // The request carries the course and class ids, the user's puid, an empty keyword and
        // status 1.
        assertTrue(server.requests().toString(), server.requests().toString()
                .contains("/course/taskList?courseId=k1&clazzId=c1&puid=p-me&keyword=&status=1"));
    }

    @Test
    public void forwardAsQrCardSavesTheCardAndForwardsItAsAPicture() throws Exception {
        AttWebPage page = new AttWebPage();
        page.setTitle("Lesson notes");
        page.setContent("week 3");
        page.setUrl("http://learn.example/notes/3");
        SourceData sourceData = new SourceData();
        sourceData.setAttWebPage(page);
        ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class,
                new Intent().putExtra("sourceData", sourceData)).setup().get();
        forward.findViewById(R.id.tvForwardAsQRCode).performClick();
        Intent cardIntent = shadowOf(forward).getNextStartedActivity();
        ForwardForQRCodeActivity card = Robolectric.buildActivity(ForwardForQRCodeActivity.class, cardIntent).setup().get();
        ImageView qrCode = card.findViewById(R.id.ivQRCode);
        // Polls until the QR image has been drawn into the view.
        for (int i = 0; i < 1500 && qrCode.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Lesson notes", ((TextView) card.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(qrCode.getDrawable() != null);

        View root = card.getWindow().getDecorView();
        // Gives the card a real size at 480 × 800 before its save is clicked.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        card.findViewById(R.id.tvSave).performClick();
        // Polls for the toast that the save reports.
        for (int i = 0; i < 1500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("保存图片成功", ShadowToast.getTextOfLatestToast());
        card.findViewById(R.id.btnRight).performClick();
        Intent picture = null;
        for (int i = 0; i < 1500 && (picture = shadowOf(card).getNextStartedActivity()) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The forward uses mode 2, and its picture points at a non-empty local file.
        assertEquals(2, picture.getIntExtra("forwardMode", 0));
        SourceData sent = picture.getParcelableExtra("sourceData");
        ForwardPictureInfo info = sent.getPictureInfoList().get(0);
        assertTrue(new File(info.getLocalPath()).length() > 0);
        // Results are delivered by hand: the card finishes on an OK result from the picture
        // forward, and the forward screen finishes on an OK result from the card.
        shadowOf(card).receiveResult(picture, Activity.RESULT_OK, null);
        assertTrue(card.isFinishing());
        shadowOf(forward).receiveResult(cardIntent, Activity.RESULT_OK, null);
        assertTrue(forward.isFinishing());
    }

    @Test
    public void longPressedPictureIsSavedToTheGallery() throws Exception {
        char[] bmp = new char[70]; // a 2x2 BMP: all its bytes pass as the stand-in's text
        bmp[0] = 'B'; bmp[1] = 'M'; bmp[2] = 70; bmp[10] = 54; bmp[14] = 40; bmp[18] = 2; bmp[22] = 2; bmp[26] = 1; bmp[28] = 24;
        // The picture is served at /pic.bmp for the viewer to load.
        server.put("/pic.bmp", new String(bmp));
        Activity notice = Robolectric.buildActivity(Activity.class).setup().get();
        // What NoticeBodyView passes when a notice's picture is tapped.
        TopicImageViewerActivity.startWithFlag(notice, Collections.singletonList(server.url() + "/pic.bmp"), 0, true);
        // The viewer is built from the intent startWithFlag started, as a notice's tapped picture
        // would open it.
        TopicImageViewerActivity viewer = Robolectric.buildActivity(TopicImageViewerActivity.class,
                shadowOf(notice).getNextStartedActivity()).setup().get();
        SubsamplingScaleImageView image = null;
        // Polls until the zoomable image view exists and reports ready.
        for (int i = 0; i < 1500 && (image == null || !image.isReady()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            image = (SubsamplingScaleImageView) findByClass(viewer.getWindow().getDecorView(), SubsamplingScaleImageView.class);
        }
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent. Advancing the looper 700 ms with no ACTION_UP passes the
        // platform's default long-press timeout of 500 ms.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        PopupWindow menu = null;
        // Polls until the long-press popup menu appears.
        for (int i = 0; i < 1500 && (menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        menu.getContentView().findViewById(R.id.btnSave).performClick();
        // Saving is expected to report at once through the gallery-saved toast.
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openedViewerReportsItsPictureUrlsAsAList() throws Exception {
        // Opens the viewer the same way without serving the picture; only the preview report sent
        // to the server is checked.
        Activity notice = Robolectric.buildActivity(Activity.class).setup().get();
        TopicImageViewerActivity.startWithFlag(notice, Collections.singletonList(server.url() + "/pic.bmp"), 0, true);
        Robolectric.buildActivity(TopicImageViewerActivity.class, shadowOf(notice).getNextStartedActivity()).setup();
        String preview = null;
        for (int i = 0; i < 1500 && preview == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            for (String request : server.requests()) {
                // Keeps the latest recorded POST to /previewInfo.
                preview = request.startsWith("POST /previewInfo") ? request : preview;
            }
        }
        // The JSON body is cut from the first brace to the last brace of the recorded request; its
        // urls array must hold the picture URL.
        JSONObject sent = new JSONObject(preview.substring(preview.indexOf('{'), preview.lastIndexOf('}') + 1));
        assertEquals(server.url() + "/pic.bmp", sent.getJSONArray("urls").getString(0));
    }

    @Test
    public void topicFolderMadeFromTheGroupInfoPageOpens() throws Exception {
        server.put("/createFolder", "{\"result\":1,\"msg\":\"ok\",\"data\":{\"id\":12,\"name\":\"Week3\"}}");
        Group group = new Group();
        group.setId("g-topics");
        group.setName("reading circle");
        Bundle data = new Bundle();
        data.putParcelable("groupInfo", group);
        NewGroupInfoActivity info = Robolectric.buildActivity(NewGroupInfoActivity.class,
                new Intent().putExtra("data", data)).setup().get();
        clickText(info.getWindow().getDecorView(), "新建文件夹");
        Intent folderIntent = shadowOf(info).getNextStartedActivity();
        TopicCreateFolderActivity folder = Robolectric.buildActivity(TopicCreateFolderActivity.class,
                folderIntent).setup().get();
        // An empty name only produces the error toast and sends no request.
        folder.findViewById(R.id.btnRight).performClick();
        assertEquals("文件夹名字不能为空!!", ShadowToast.getTextOfLatestToast());
        ((EditText) folder.findViewById(R.id.editGroupName)).setText("Week 3 物理");
        folder.findViewById(R.id.btnRight).performClick();
        waitUntilFinished(folder);
        // Decoding the recorded requests lets the space and non-ASCII folder name be matched
        // literally.
        String sent = java.net.URLDecoder.decode(server.requests().toString(), "UTF-8");
        // The trailing ampersand shows that more parameters follow the folder name.
        assertTrue(sent, sent.contains("/createFolder?puid=p-me&groupId=g-topics&folderName=Week 3 物理&"));
        shadowOf(info).receiveResult(folderIntent, shadowOf(folder).getResultCode(), shadowOf(folder).getResultIntent());
        Intent opened = shadowOf(info).getNextStartedActivity();
        String url = ((WebViewerParams) opened.getParcelableExtra("webViewerParams")).getUrl();
        // The info page opens the new folder's web page using id 12 from the canned response, with
        // an empty bbsid.
        assertTrue(url, url.endsWith("/group/topicFolder?groupId=g-topics&folderId=12&bbsid="));
    }

    @Test
    public void lessonCardOfANoticeShowsTheLessonName() throws Exception {
        // One read notice carries an attachment of type 21 with lesson data.
        server.put("/receivedNoticeList", "{\"result\":1,\"data\":{\"notices\":{\"list\":[{\"id\":11,\"title\":\"Optics\","
                + "\"content\":\"Read it\",\"isread\":1,\"list_attachment\":[{\"attachmentType\":21,"
                + "\"att_lesson\":{\"name\":\"Optics 1\",\"uname\":\"Ms Lin\"}}]}]}}}");
        Activity list = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        ListView rows = null;
        // Polls until the list has at least one row beyond its headers.
        for (int i = 0; i < 1500 && (rows == null || rows.getCount() <= rows.getHeaderViewsCount()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            rows = (ListView) findByClass(list.getWindow().getDecorView(), ListView.class);
        }
        // The first data row sits right after the header rows.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        Activity detail = Robolectric.buildActivity(NoticeBodyActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View card = findByClass(detail.getWindow().getDecorView(), CourseInfoView.class);
        TextView name = card.findViewById(R.id.tvClassName);
        assertEquals("Optics 1", name.getText().toString());
        // The lesson card shows the lesson name and is visible.
        assertTrue(name.isShown());
    }

    /**
     * Depth-first search that checks the root first and returns the first view of the class, or
     * null.
     */
    private static View findByClass(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByClass(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Waits up to 1500 × 20 ms (30 s); if the activity never finishes it returns quietly and the
     * caller's asserts fail instead.
     */
    private static void waitUntilFinished(Activity activity) throws InterruptedException {
        for (int i = 0; i < 1500 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Clicks every TextView, including buttons, whose text equals the given text, not just the
     * first one.
     */
    private static void clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /**
     * Collects the text of every TextView under the view depth-first, buttons included, whether
     * shown or not.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}

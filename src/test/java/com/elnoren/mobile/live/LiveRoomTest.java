/*
 * Tests of LiveActivity, run against a LocalServer stub and the in-process CXIMManager chat.
 * openRoom registers the live status reply and starts the live through FloatViewPrefs from a plain
 * host activity. It then builds LiveActivity from the recorded intent and keeps the controller in
 * room, so tearDown can close it. Chat lines from other users are posted straight to a room with
 * say, which gives each line its BarrageDelay. The shared waitFor polls the main looper until the
 * player, views, chat list or danmaku reach the expected state.
 */
package com.elnoren.mobile.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TestSession;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.live.event.ChatForbiddenToggleEvent;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.redpaper.RedPaperListActivity;
import com.elnoren.stub.LocalServer;
import com.ndk.cxim.CXIMManager;
import com.ndk.cxim.CXIMMessage;
import com.ndk.cxim.messageBody.CXIMTextMessageBody;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import master.flame.danmaku.danmaku.model.d;
import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * A live lesson opens in the live room (FloatViewPrefs, as the course missions open it): the room
 * asks the server for the live's status, plays a live through the player, sends chat to the
 * live's chat room, and plays an ended live's recording with the room's chat as danmaku.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {

    private LocalServer server;
    /**
     * Null in tests that never open a room, which is why tearDown checks it first.
     */
    private ActivityController<LiveActivity> room;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(null);
        System.setProperty(ApiUrls.HOST_PROPERTY, server.url());
        // u5, who speaks in the rooms, is among the user's contacts.
        ContactPersonInfo bo = new ContactPersonInfo();
        // Only uid u5 becomes a contact, so chat lines from u5 show a name and lines from u6 show
        // none.
        bo.setUid("u5");
        bo.setName("Bo");
        ContactManager.getInstance(RuntimeEnvironment.getApplication()).insertAll(Collections.singletonList(bo));
    }

    @After
    public void tearDown() {
        if (room != null) {
            // Runs the room through pause, stop and destroy before the server stops.
            room.pause().stop().destroy();
        }
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    /**
     * The more argument is spliced in after a comma inside the live's JSON, so it must hold at
     * least one field. Status is the number put in the live status reply.
     */
    private LiveActivity openRoom(String streamName, int status, String more) {
        // The reply uses the same stream name and vdoid v1 as the live passed to startLive below.
        server.put("/liveStatus", "{\"message\":\"success\",\"data\":[{\"streamName\":\"" + streamName
                + "\",\"vdoid\":\"v1\",\"status\":" + status + "}]}");
        // A bare activity is enough to start the live from, and its shadow records the resulting
        // intent.
        Activity host = Robolectric.setupActivity(Activity.class);
        FloatViewPrefs.startLive(host, "{\"streamName\":\"" + streamName + "\",\"vdoid\":\"v1\",\"liveTitle\":\"Lesson\","
                + "\"puid\":99,\"userName\":\"Ms Lin\"," + more + "}", "Unit 3");
        Intent intent = shadowOf(host).getNextStartedActivity();
        room = Robolectric.buildActivity(LiveActivity.class, intent).setup();
        return room.get();
    }

    /**
     * Up to 1500 rounds of a 10 ms sleep and a main-looper idle. The condition is checked once
     * more in the assertion, so a timeout fails with the condition still false.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    @Test
    public void liveRoomPlaysTheLiveAndSendsChatToTheRoom() throws Exception {
        // ShadowMediaPlayer only plays sources that have media info registered. Here the duration
        // and the preparation delay are both zero.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("rtmp://live.test/s1"), new ShadowMediaPlayer.MediaInfo(0, 0));
        LiveActivity activity = openRoom("s1", 1, "\"chatRoomId\":77,\"pullUrl\":{\"rtmpPullUrl\":\"rtmp://live.test/s1\"}");
        waitFor(() -> LivePlayerManager.getInstance().isStarted());
        assertEquals("rtmp://live.test/s1", LivePlayerManager.getInstance().getPlayer().getDataSource());
        // The status request is the first one the room makes.
        assertTrue(server.requests().get(0).startsWith("POST /liveStatus"));
        assertTrue(LiveHelper.isPlaying());

        ((EditText) activity.findViewById(R.id.et_live_chat_input)).setText("good morning");
        activity.findViewById(R.id.btn_live_chat_send).performClick();
        // Reads room 77's stored messages back from the chat manager, to show the send reached the
        // live's own chat room.
        List<CXIMMessage> said = CXIMManager.getInstance().LoadNumbersChatroomOfMessagesAfterMessageId("77", 50, "0");
        assertEquals(1, said.size());
        assertEquals("good morning", ((CXIMTextMessageBody) said.get(0).getMessageBodys()[0]).getTextContent());
        // The message carries the player's position, which a replay shows it at.
        said.get(0).getStringAttribute("BarrageDelay");
        // A line someone else posts to the room shows under the user's own.
        say("77", "u5", "hi all", "3");
        // Advances the main looper's clock by three seconds, so delayed main-thread work due in
        // that span runs before the chat list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ListView chat = activity.findViewById(R.id.lv_live_chat);
        // Each adapter item is a string of the sender's contact name, a full-width colon and the
        // text, and the newest line is last.
        assertEquals("Bo：hi all", chat.getAdapter().getItem(chat.getAdapter().getCount() - 1));
    }

    @Test
    public void anchorWhoSilencesTheChatStillSends() throws Exception {
        // Signing in with puid 99, the same puid as the live, makes the user the live's anchor.
        TestSession.signIn("1001", "99", "Ms Lin");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("rtmp://live.test/s6"), new ShadowMediaPlayer.MediaInfo(0, 0));
        LiveActivity activity = openRoom("s6", 1, "\"chatRoomId\":79,\"pullUrl\":{\"rtmpPullUrl\":\"rtmp://live.test/s6\"}");
        waitFor(() -> activity.findViewById(R.id.btn_live_chat_send) != null);
        try {
            // The user's own live: silencing the chat leaves the anchor's input and send working.
            EventBus.getDefault().post(new ChatForbiddenToggleEvent(true));
            ((EditText) activity.findViewById(R.id.et_live_chat_input)).setText("quiet please");
            activity.findViewById(R.id.btn_live_chat_send).performClick();
            // One stored message shows the send went through despite the silencing event.
            assertEquals(1, CXIMManager.getInstance().LoadNumbersChatroomOfMessagesAfterMessageId("79", 50, "0").size());
        } finally {
            // Runs even when an assertion fails, so the anchor's session never carries into later
            // tests.
            LoginManager.getInstance(activity).clearSession();
        }
    }

    @Test
    public void backWhilePlayingAsksForTheFloatWindowThenPlaysThere() throws Exception {
        // A ten-minute duration keeps the player in its playing state for the rest of the test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("rtmp://live.test/s5"), new ShadowMediaPlayer.MediaInfo(600000, 0));
        LiveActivity activity = openRoom("s5", 1, "\"chatRoomId\":-1,\"pullUrl\":{\"rtmpPullUrl\":\"rtmp://live.test/s5\"}");
        waitFor(() -> LivePlayerManager.getInstance().getPlayer().isPlaying());

        // Without overlay permission, the first back press only shows a dialog and leaves the room
        // open.
        activity.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());

        // With overlay permission granted, the second back press starts LiveService and finishes
        // the room.
        ShadowSettings.setCanDrawOverlays(true);
        activity.onBackPressed();
        Intent service = shadowOf(activity).getNextStartedService();
        // Skips other services the activity started. If LiveService was never started,
        // getNextStartedService eventually returns null and the loop throws.
        while (!LiveService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(activity).getNextStartedService();
        }
        assertEquals("s5", ((LiveParams) service.getParcelableExtra(LiveActivity.EXTRA_LIVE_PARAMS)).getStreamName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void endedLivePlaysItsRecordingWithTheChatAsDanmaku() throws Exception {
        // Posted before the room opens, with delays of 1.5, 2.5 and 4 seconds, so the recording's
        // danmaku must come from the room's stored history.
        say("78", "u5", "nice", "1.5");
        // u6 is not among the contacts: the line still shows, without a name.
        say("78", "u6", "page ten please", "2.5");
        say("78", "u5", "see you", "4");
        server.put("/replayInfo", "{\"videoStartTime\":10}");
        // Status 4, with a recording URL and no pull URL, is the ended live.
        LiveActivity activity = openRoom("s2", 4, "\"chatRoomId\":78,\"downUrl\":{\"m3u8Url\":\"https://rec.test/s2.m3u8\"}");
        waitFor(() -> activity.findViewById(R.id.tv_current_timer) != null);

        DanmakuView danmaku = activity.findViewById(R.id.danmaku_view);
        // The parser is a private field of DanmakuView, so it is read by reflection.
        Field parser = DanmakuView.class.getDeclaredField("parser");
        parser.setAccessible(true);
        // Waits until the call with 0 and 10000 returns all three chat lines.
        waitFor(() -> ((master.flame.danmaku.danmaku.a.a_2) parser.get(danmaku)).getDanmakus().a(0, 10000).size() == 3);
        List<d> shown = ((master.flame.danmaku.danmaku.a.a_2) parser.get(danmaku)).getDanmakus().a(0, 10000);
        assertEquals("Bo：nice", shown.get(0).m.toString());
        // The BarrageDelay string "1.5" gives a time of 1500, "2.5" gives 2500 and "4" gives 4000,
        // so seconds become milliseconds.
        assertEquals(1500, shown.get(0).getTime());
        assertEquals("：page ten please", shown.get(1).m.toString());
        assertEquals(2500, shown.get(1).getTime());
        assertEquals(4000, shown.get(2).getTime());
    }

    @Test
    public void liveNotStartedSaysSoAndItsButtonClosesTheRoom() throws Exception {
        // Status 0 with no chat room, and no pull URL, so nothing is played.
        LiveActivity activity = openRoom("s3", 0, "\"chatRoomId\":-1");
        TextView status = activity.findViewById(R.id.tv_status);
        waitFor(() -> "直播尚未开始".equals(status.getText().toString()));
        activity.findViewById(R.id.btn_status_operate).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void redPacketListShowsTheGivers() throws Exception {
        server.put("/redPaperList", "{\"result\":1,\"data\":{\"list\":[{\"name\":\"Ann\",\"money\":\"5.00\"},"
                + "{\"name\":\"Bo\",\"money\":\"1.20\"}],\"allCount\":2}}");
        // The extras map onto the request checked below: byPuid 99 becomes uid=99, category 12
        // becomes type=12 and sid s1 becomes streamName=s1.
        Intent intent = new Intent().putExtra("byPuid", "99").putExtra("category", 12)
                .putExtra("sid", "s1").putExtra("redPaperCount", 2);
        RedPaperListActivity activity = Robolectric.buildActivity(RedPaperListActivity.class,
                intent.setClassName("com.elnoren.mobile", RedPaperListActivity.class.getName())).setup().get();
        ListView list = activity.findViewById(R.id.lv_red_paper);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Each list item is the giver's name, two spaces and the amount.
        assertEquals("Ann  5.00", list.getAdapter().getItem(0));
        assertTrue(server.requests().get(0).startsWith("GET /redPaperList?uid=99&type=12&streamName=s1"));
    }

    @Test
    public void liveCardOpensTheLiveRoom() {
        Activity host = Robolectric.setupActivity(Activity.class);
        AttachmentViewLayout cards = new AttachmentViewLayout(host, null);
        // A single live attachment is built from the same kind of JSON a live card carries, so the
        // layout's first child is that card.
        cards.setAttachments(Collections.singletonList(ForwardHelper.createAttachment(
                "{\"streamName\":\"s4\",\"vdoid\":\"v4\"}", "Lesson 4")), 0);
        cards.getChildAt(0).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), intent.getComponent().getClassName());
        LiveParams params = intent.getParcelableExtra(LiveActivity.EXTRA_LIVE_PARAMS);
        assertEquals("s4", params.getStreamName());
    }

    /**
     * Posts a text line from sender into the given room through the chat manager. BarrageDelay is
     * a seconds string, which the replay turns into the line's danmaku time.
     */
    private static void say(String roomId, String sender, String text, String barrageDelay) {
        CXIMMessage message = new CXIMMessage(sender, new CXIMTextMessageBody(text));
        message.setStringAttribute("BarrageDelay", barrageDelay);
        CXIMManager.getInstance().sendChatroomMessage(roomId, message);
    }
}

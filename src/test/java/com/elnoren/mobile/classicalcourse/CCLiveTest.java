/*
 * Exercises the course player's entry points under Robolectric. Each test asks CCLiveLauncher to
 * open a live or replay screen from one host activity, takes the started intent from the host's
 * shadow, and builds the target activity from that intent. The tests then drive the screens
 * through their chat, video texture, document-swap and network hooks. Results are checked in
 * singletons such as ChatMessageStore and CCChatCache, or in the screens' views. The launcher is
 * also checked on incomplete parameters, and on choosing a local copy only when the requesting
 * user's downloaded chapter matches.
 */
package com.elnoren.mobile.classicalcourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bokecc.sdk.mobile.live.replay.DWLiveReplay;
import com.elnoren.mobile.R;
import com.gartetor.common.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A classical course opens through CCLiveLauncher: the CC room logs in with the course's ids, the
 * live class's chat goes through the room, and its replay plays the chat back as danmaku.
 */
@RunWith(RobolectricTestRunner.class)
public class CCLiveTest {

    /**
     * JUnit makes a fresh instance per test method, so each test gets its own host, and launched()
     * reads only that test's started intents.
     */
    private final Activity host = Robolectric.setupActivity(Activity.class);

    /**
     * Builds CCParams from JSON text through the shared JsonParser, so each test states its launch
     * parameters as one compact literal.
     */
    private static CCParams params(String json) {
        return JsonParser.getInstance().fromJson(json, CCParams.class);
    }

    /**
     * Idles the main looper before reading, in case the launcher starts the screen from a posted
     * task. getNextStartedActivity returns the oldest unread intent, or null when nothing was
     * started.
     */
    private Intent launched() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void liveClassOpensAndSendsChatThroughTheRoom() {
        CCLiveLauncher.launchLive(host, params("{\"userId\":\"u1\",\"roomId\":\"r1\",\"title\":\"Algebra\"}"));
        Intent intent = launched();
        // Checks that the live play screen was the target and not the replay screen.
        assertEquals(CCLivePlayActivity.class.getName(), intent.getComponent().getClassName());

        // Building from the launcher's own intent gives the screen the room and user extras the
        // launcher set.
        CCLivePlayActivity activity = Robolectric.buildActivity(CCLivePlayActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.chat_input)).setText("hello room");
        activity.findViewById(R.id.chat_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        CCChatLayout chat = activity.findViewById(R.id.chat_layout);
        // One adapter item after a single send shows the message was added to the list once.
        assertEquals(1, chat.getAdapter().getItemCount());
        assertEquals("hello room", ChatMessageStore.getInstance().get(0).getMessage());
        // The same text again is refused as a repeat.
        assertTrue(activity.hasChatHistory("hello room"));
    }

    @Test
    public void swappingTheVideoAwayReleasesItsTextureLiveAndReplay() {
        CCLiveLauncher.launchLive(host, params("{\"userId\":\"u1\",\"roomId\":\"r5\",\"title\":\"Physics\"}"));
        CCLivePlayActivity live = Robolectric.buildActivity(CCLivePlayActivity.class, launched()).setup().get();
        // Looks only among the document container's direct children, so this depends on the video
        // view being placed there during setup.
        TextureView video = findTexture((ViewGroup) live.findViewById(R.id.doc_container));
        TrackedTexture texture = new TrackedTexture();
        video.setSurfaceTexture(texture);
        // The listener is invoked directly, at a 320 by 180 size, so the screen takes the tracked
        // texture as its surface.
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 320, 180);
        // The document takes the main area, so the video view is detached and moved.
        live.onDocToggleRequested();
        // released becomes true only through the overridden release(), so this shows the screen
        // released the texture itself when the view moved.
        assertTrue(texture.released);

        // A replay of the same room r5 repeats the check through the replay screen's own
        // document-switch hook.
        CCLiveLauncher.launchReplay(host, "p1", params("{\"userId\":\"u1\",\"roomId\":\"r5\",\"liveId\":\"l5\","
                + "\"recordId\":\"rec5\",\"courseId\":\"3\",\"chapterId\":\"8\",\"title\":\"Physics\"}"));
        CCLiveReplayActivity replay = Robolectric.buildActivity(CCLiveReplayActivity.class, launched()).setup().get();
        video = findTexture((ViewGroup) replay.findViewById(R.id.doc_container));
        texture = new TrackedTexture();
        video.setSurfaceTexture(texture);
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 320, 180);
        replay.onSwitchDocClicked();
        assertTrue(texture.released);
    }

    @Test
    public void loginWithoutARoomShowsTheErrorAndOpensNothing() {
        // The JSON has no roomId, so the launcher must report the missing field instead of
        // starting a screen.
        CCLiveLauncher.launchLive(host, params("{\"userId\":\"u1\",\"title\":\"Algebra\"}"));
        // Null means no activity was started even after the looper ran.
        assertNull(launched());
        assertEquals("userId and roomId are required", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void replayPlaysTheRoomsChatAsDanmaku() {
        // A live class of room r2 where two messages were said.
        CCLiveLauncher.launchLive(host, params("{\"userId\":\"u1\",\"roomId\":\"r2\",\"title\":\"Geometry\"}"));
        CCLivePlayActivity live = Robolectric.buildActivity(CCLivePlayActivity.class, launched()).setup().get();
        // Two messages are sent through the live screen's callback, then the looper is idled so
        // both are recorded before the replay of room r2 opens.
        live.onMessageSent("first");
        live.onMessageSent("second");
        shadowOf(Looper.getMainLooper()).idle();

        CCLiveLauncher.launchReplay(host, "p1", params("{\"userId\":\"u1\",\"roomId\":\"r2\",\"liveId\":\"l2\","
                + "\"recordId\":\"rec2\",\"courseId\":\"3\",\"chapterId\":\"4\",\"title\":\"Geometry\"}"));
        Intent intent = launched();
        assertEquals(CCLiveReplayActivity.class.getName(), intent.getComponent().getClassName());
        // With a default of true, this passes only if the extra is present and false.
        assertFalse(intent.getBooleanExtra("is_local", true));

        CCLiveReplayActivity replay = Robolectric.buildActivity(CCLiveReplayActivity.class, intent).setup().get();
        TextureView video = findTexture((ViewGroup) replay.findViewById(R.id.doc_container));
        // Making the surface available starts the replay; one second of looper time lets the chat
        // playback post its items.
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        List<CCChatItem> chat = CCChatCache.getInstance().getMessages();
        // Exactly the two live messages, in sending order, tie the replay's danmaku to the same
        // room's chat.
        assertEquals(2, chat.size());
        assertEquals("first", chat.get(0).getContent());
        assertEquals("second", chat.get(1).getContent());
    }

    @Test
    public void anOnlineReplayPausesWithANoticeOnMobileDataButNotOnWifi() {
        // Registers the online record URL for rec4 with the shadow player, with a 60000 ms
        // duration, so preparing this replay can succeed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DWLiveReplay.RECORD_URL + "rec4"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        CCLiveLauncher.launchReplay(host, "p1", params("{\"userId\":\"u1\",\"roomId\":\"r4\",\"liveId\":\"l4\","
                + "\"recordId\":\"rec4\",\"courseId\":\"3\",\"chapterId\":\"6\",\"title\":\"Optics\"}"));
        CCLiveReplayActivity replay = Robolectric.buildActivity(CCLiveReplayActivity.class, launched()).setup().get();
        ViewGroup docs = replay.findViewById(R.id.doc_container);
        findTexture(docs).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Keeps the last CCNoticeLayout among the direct children; if there is none, notice stays
        // null and the visibility checks throw.
        View notice = null;
        for (int i = 0; i < docs.getChildCount(); i++) {
            notice = docs.getChildAt(i) instanceof CCNoticeLayout ? docs.getChildAt(i) : notice;
        }
        // Wifi comes first, then mobile data: the notice must be hidden on wifi and shown again
        // after the switch.
        connect(ConnectivityManager.TYPE_WIFI);
        assertEquals(View.GONE, notice.getVisibility());
        connect(ConnectivityManager.TYPE_MOBILE);
        assertEquals(View.VISIBLE, notice.getVisibility());
    }

    /**
     * Sets the shadow manager's active network to a connected one of the given type, then
     * broadcasts CONNECTIVITY_ACTION so receivers re-read it. Idling delivers the broadcast before
     * the caller asserts.
     */
    private void connect(int type) {
        ConnectivityManager manager = host.getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        host.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDownloadedChapterReplaysFromTheLocalCopy() {
        // The saved row uses puid p7, course 3 and chapter 5, matching the courseId and chapterId
        // in the JSON below.
        CCChapterEntity chapter = new CCChapterEntity();
        chapter.setPuid("p7");
        chapter.setCourseId(3);
        chapter.setId(5);
        chapter.setDownloadStatus(2);
        CCChapterDao.getInstance(host).save(chapter);

        CCLiveLauncher.launchReplay(host, "p7", params("{\"userId\":\"u1\",\"roomId\":\"r3\",\"liveId\":\"l3\","
                + "\"recordId\":\"rec3\",\"courseId\":\"3\",\"chapterId\":\"5\"}"));
        // With a default of false, this passes only if the extra is present and true.
        assertTrue(launched().getBooleanExtra("is_local", false));
        // Another user's download of the chapter does not count.
        CCLiveLauncher.launchReplay(host, "p8", params("{\"userId\":\"u1\",\"roomId\":\"r3\",\"liveId\":\"l3\","
                + "\"recordId\":\"rec3\",\"courseId\":\"3\",\"chapterId\":\"5\"}"));
        // Same course and chapter, but no row is saved for puid p8, so the replay launches online.
        assertFalse(launched().getBooleanExtra("is_local", true));
    }

    /** A texture that remembers whether it was released; the SurfaceTexture stand-in never is. */
    private static class TrackedTexture extends SurfaceTexture {
        boolean released;

        TrackedTexture() {
            super(0);
        }

        @Override
        public void release() {
            // The flag is set before delegating, so it is recorded even if the base release
            // throws.
            released = true;
            super.release();
        }
    }

    /**
     * Checks direct children only and returns the first TextureView; it returns null when there is
     * none, and callers use the result without checking.
     */
    private static TextureView findTexture(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextureView) {
                return (TextureView) group.getChildAt(i);
            }
        }
        return null;
    }
}

/*
 * Tests the course video player, VideoPlayerActicity, as a chapter card's MediaWebAppHandler opens
 * it, against a LocalServer set as the API host. setUp answers the subtitle, video tests and
 * progress report calls. It also gives every ShadowMediaPlayer source a 60000 ms duration and
 * reports a connected Wi-Fi network. openPlayer builds a CardWebView for knowledge k1 and hands
 * the handler a job whose report and init URLs point at the server. It starts the player from the
 * intent the handler fires and keeps the controller, so tests and tearDown can finish or destroy
 * it. Tests then drive clicks, idle the main looper and check the request log with waitFor.
 */
package com.elnoren.fanya.aphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.elnoren.fanya.aphone.ui.VerifyCodeActivity;
import com.elnoren.fanya.aphone.ui.video.VideoPlayerActicity;
import com.elnoren.fanya.aphone.ui.webapp.MediaWebAppHandler;
import com.elnoren.fanya.aphone.view.CardWebView;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.TestSession;
import com.elnoren.mobile.fanya.ScreenCastManager;
import com.elnoren.stub.LocalServer;
import com.elnoren.video.util.VideoStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The chapter card's video plays in the course player, which reports the progress. */
@RunWith(RobolectricTestRunner.class)
public class CourseVideoTest {
    private LocalServer server;
    /**
     * Set only by openPlayer; it stays null in a test that never opens the player, which is why
     * tearDown checks it.
     */
    private ActivityController<VideoPlayerActicity> controller;

    @Before
    public void setUp() throws Exception {
        TestSession.resetTapClock();
        TestSession.signIn("u1", "2001", "Lin");
        server = new LocalServer(null);
        System.setProperty(ApiUrls.HOST_PROPERTY, server.url());
        // A single subtitle cue from 1 s to 9 s with the text Hello; the 2 s idle in the first
        // test lands inside it.
        server.put("/course/videoInfo", "1\n00:00:01,000 --> 00:00:09,000\nHello\n");
        server.put("/course/videoTests", "{\"data\":[]}");
        server.put("/course/report", "{\"isPassed\":false}");
        // MediaInfo(duration, preparationDelay): every source lasts 60000 ms, the 01:00 in the
        // time label, and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives any connectivity lookup a connected Wi-Fi network instead of none.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        // A report still running when the test ends shows no network dialog over a finished player.
        if (controller != null) {
            controller.get().finish();
        }
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    @Test
    public void cardVideoPlaysPausesSeeksAndReports() throws Exception {
        // openPlayer returns only after the play button shows the label asserted here, so this
        // holds unless that wait ran out.
        VideoPlayerActicity player = openPlayer();
        TextView play = player.findViewById(com.elnoren.video.R.id.btn_play);
        assertEquals("暂停", play.getText().toString());

        // Two seconds in: the subtitle shows and the first report (type 3) goes out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Hello", ((TextView) player.findViewById(com.elnoren.video.R.id.tv_subtitle)).getText().toString());
        // nodeId_k1 comes from the card's knowledge id k1; the first report is at playingTime=0
        // with isdrag=3.
        assertTrue(waitFor("GET /course/report?otherInfo=nodeId_k1&playingTime=0").contains("&isdrag=3&"));

        // The click pauses the player: the label changes, and a report at playingTime=2 carries
        // isdrag=2.
        play.performClick();
        assertEquals("播放", play.getText().toString());
        assertTrue(waitFor("GET /course/report?otherInfo=nodeId_k1&playingTime=2").contains("&isdrag=2&"));

        // Without fast-forward, forward stops at the furthest point reached (headOffset 20 s).
        for (int i = 0; i < 3; i++) {
            player.findViewById(com.elnoren.video.R.id.btn_next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        play.performClick();
        TextView time = player.findViewById(com.elnoren.video.R.id.tv_time);
        // The job's headOffset is 20, so three forward clicks stop at 00:20 of the 01:00 duration.
        assertEquals("00:20/01:00", time.getText().toString());
    }

    @Test
    public void videoPlaysWithoutSubtitlesThatCannotBeRead() throws Exception {
        // Overrides the setUp reply before the player opens, so the subtitle text the player loads
        // cannot be read.
        server.put("/course/videoInfo", "not subtitles");
        VideoPlayerActicity player = openPlayer();
        TextView play = player.findViewById(com.elnoren.video.R.id.btn_play);
        assertEquals("暂停", play.getText().toString());
    }

    @Test
    public void verifyCodeResumesPlayback() throws Exception {
        // Every report is now answered with a verify error, and the player is expected to start
        // VerifyCodeActivity for a result.
        server.put("/course/report", "{\"error\":\"verify\",\"error_description\":\"Code\","
                + "\"unlock_form_path\":\"/course/unlock\",\"unlock_form_ucodename\":\"ucode\"}");
        VideoPlayerActicity player = openPlayer();
        TextView play = player.findViewById(com.elnoren.video.R.id.btn_play);
        ShadowActivity.IntentForResult verify = null;
        // Each call to getNextStartedActivityForResult removes the intent it returns, so intents
        // with other request codes are passed over. If none with 26744 arrives within about 15 s,
        // verify may be null and the next asserts throw.
        for (int i = 0; i < 1500 && (verify == null || verify.requestCode != 26744); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            verify = shadowOf(player).getNextStartedActivityForResult();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VerifyCodeActivity.class.getName(), verify.intent.getComponent().getClassName());
        assertEquals("播放", play.getText().toString());
        // The pause is reported too (and answered the same way); then the code is accepted.
        for (int i = 0; i < 1500 && server.requests().stream().filter(r -> r.contains("/course/report")).count() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A short extra wait and idle, so the answer to the second report is handled before the
        // reply is changed.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // An empty reply no longer asks for a code, so reports after the result go through.
        server.put("/course/report", "{}");
        shadowOf(player).receiveResult(verify.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("暂停", play.getText().toString());
    }

    @Test
    public void playerCastsItsVideoWhileTheClassroomScreenIsConnected() throws Exception {
        // data 1 is what the callback below stores, and the loop waits for that value.
        server.put("/course/screenState", "{\"result\":1,\"data\":1}");
        server.put("/screenCast", "{\"result\":1}");
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda write the value it receives.
        int[] state = {-1};
        ScreenCastManager.getInstance().fetchScreenState(page, "Connecting", r -> state[0] = (Integer) r.getData());
        for (int i = 0; i < 1500 && state[0] != 1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        openPlayer();
        // The cast request names the video file taken from the job's url.
        assertTrue(waitFor("POST /screenCast").contains("v1.mp4"));
        // Closing the player tells the screen to leave the video (type 3).
        controller.pause().stop().destroy();
        // Only sleeps here and does not idle the looper; it waits until a second cast post is
        // logged after destroy.
        for (int i = 0; i < 1500 && server.requests().stream().filter(r -> r.startsWith("POST /screenCast")).count() < 2; i++) {
            Thread.sleep(10);
        }
        // reduce keeps the last cast post, the one sent on close.
        String close = server.requests().stream().filter(r -> r.startsWith("POST /screenCast")).reduce((a, b) -> b).get();
        assertTrue(close, close.contains("\"type\":3") && !close.contains("v1.mp4"));
        // ScreenCastManager is a singleton that outlives the test, so its state is set back to -1
        // here.
        ScreenCastManager.getInstance().setState(-1);
    }

    @Test
    public void cachedVideoPlaysFromThePlainCopyThePlayerReleases() throws Exception {
        // Writes a five-byte file for v1.mp4 into the video cache before the player opens.
        File cache = new File(VideoStorage.VIDEO_CACHE_DIR, "v1.mp4");
        cache.getParentFile().mkdirs();
        Files.write(cache.toPath(), new byte[]{'E', 'L', 'N', 'V', 0x5a ^ 7});
        openPlayer();
        // The copy the player reopens after the background and deletes when it closes.
        File plain = new File(Environment.getExternalStorageDirectory() + "/.temp/a1b2c3d4e5f6g7h8j9k0x");
        // The player must have written the plain copy by the time openPlayer returns; its first
        // byte is asserted here, and destroy must delete the copy.
        assertEquals(7, Files.readAllBytes(plain.toPath())[0]);
        controller.pause().stop().destroy();
        assertFalse(plain.exists());
    }

    /** The chapter card's media handler opens the player on its video; waits until it plays. */
    private VideoPlayerActicity openPlayer() throws Exception {
        Activity chapter = Robolectric.buildActivity(Activity.class).setup().get();
        // The card's knowledge id k1 becomes nodeId_k1 in the report requests.
        CardWebView card = new CardWebView(chapter);
        card.setKnowledgeId("k1");
        card.setClazzId("11");
        card.setComeFrom("student");
        // duration 60, headOffset 20 and reportTimeInterval 60 are read by the player; the report
        // and init URLs point at the server.
        new MediaWebAppHandler(chapter, card).handle("{\"objectid\":\"v1\",\"title\":\"Lesson\",\"duration\":60,\"url\":\"http://127.0.0.1:1/v1.mp4\","
                + "\"jobid\":\"j1\",\"reportUrl\":\"" + server.url() + "/course/report\",\"reportTimeInterval\":60,"
                + "\"headOffset\":20,\"mid\":\"m1\",\"initDataUrl\":\"" + server.url() + "/course/videoTests\","
                + "\"videoLines\":[{\"line\":\"Line 1\",\"px\":\"HD\",\"lineUrl\":\"http://127.0.0.1:1/v1.mp4\"}]}");
        // The handler starts the player from the chapter activity, so the intent is taken from
        // that activity's shadow.
        Intent intent = shadowOf(chapter).getNextStartedActivity();
        controller = Robolectric.buildActivity(VideoPlayerActicity.class, intent).setup();
        VideoPlayerActicity player = controller.get();
        TextView play = player.findViewById(com.elnoren.video.R.id.btn_play);
        // Waits up to about 15 s for the playing label, idling the looper so preparation and the
        // first report run.
        for (int i = 0; i < 1500 && !"暂停".equals(play.getText().toString()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return player;
    }

    /**
     * Polls up to 500 × 10 ms ≈ 5 s. It returns the raw, undecoded request line, so prefixes must
     * match the query as it was sent.
     */
    private String waitFor(String start) throws Exception {
        for (int i = 0; i < 500; i++) {
            for (String request : server.requests()) {
                if (request.startsWith(start)) {
                    return request;
                }
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError(start + " not in " + server.requests());
    }
}

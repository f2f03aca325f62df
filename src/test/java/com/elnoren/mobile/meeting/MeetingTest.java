/*
 * Tests of video meetings, covering MeetingActivity and MeetingUtils against a LocalServer stub,
 * with user "me" saved as logged in. The join test starts the meeting through
 * MeetingUtils.joinMeeting and builds the screen from the recorded intent. It then mutes and
 * removes attendees, shares, shrinks the screen into the floating window, comes back by tapping
 * that window and hangs up, all in one call that asks for the room only once. The other tests
 * check a refused room and the outcomes of createMeeting reported through its callback.
 */
package com.elnoren.mobile.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.stub.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Video meetings: joining one on the meeting screen through the meeting SDK, and creating one over
 * HTTP.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(null);
        System.setProperty(ApiUrls.HOST_PROPERTY, server.url());
        // The id "me" matches the un of one entry in the meeting info reply below, which is how
        // the own entry is told apart.
        UserInfo user = new UserInfo();
        user.setId("me");
        user.setPuid("p-me");
        user.setLoginState(1);
        LoginManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    /**
     * Each round advances the main looper's clock by 100 ms and then sleeps 30 ms of real time, so
     * both delayed main-thread posts and background work move on. There are at most 1500 rounds.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        assertTrue(done.call());
    }

    @Test
    public void joinedMeetingListsItsAttendeesWhoAreMutedAndRemoved() throws Exception {
        server.put("/3.0/getRoom.do", "{\"rs\":\"127.0.0.1\",\"prefix\":\"p\",\"room\":\"12\",\"ice\":\"127.0.0.1:3478\"}");
        // Three members, listed with "me" second. The screen is expected to put the own entry
        // first anyway.
        server.put("/3.0/getMeetingInfo.do", "{\"result\":{\"mbs\":[{\"un\":\"u2\",\"mute\":0},"
                + "{\"un\":\"me\",\"role\":1},{\"un\":\"u3\",\"mute\":0}]}}");
        // The kick and mute endpoints only need some reply. The checks below read the screen and
        // the recorded requests.
        server.put("/3.0/kickMember.do", "{}");
        server.put("/3.0/muteMemberMedia.do", "{}");
        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        MeetingUtils.joinMeeting(opener, "12", "ab12", "https://share.example/share/12");
        Intent intent = shadowOf(opener).getNextStartedActivity();
        final MeetingActivity meeting = Robolectric.buildActivity(MeetingActivity.class, intent).setup().get();
        final TextView count = meeting.findViewById(R.id.tv_meeting_attendees);
        final ViewGroup list = meeting.findViewById(R.id.ll_meeting_attendees);

        // The attendee count in the label follows the number of members in the reply, three here.
        waitFor(() -> "参会人 (3)".equals(count.getText().toString()));
        assertTrue(server.requests().get(0).contains("room=12"));
        assertEquals("me", ((TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getText().toString());
        // In each attendee row, child 0 is the name text, child 1 mutes that attendee and child 2
        // removes them.
        ViewGroup u2 = (ViewGroup) list.getChildAt(1);
        u2.getChildAt(1).performClick();
        waitFor(() -> ((TextView) ((ViewGroup) list.getChildAt(1)).getChildAt(0)).getText().toString().equals("u2 (静音)"));
        ((ViewGroup) list.getChildAt(2)).getChildAt(2).performClick();
        // Removing u3 drops the count from three to two and sends a request naming uname=u3.
        waitFor(() -> "参会人 (2)".equals(count.getText().toString()));
        assertTrue(server.requests().toString().contains("uname=u3"));

        // Shared as a web page card, and saved as a note with that card
        meeting.findViewById(R.id.btn_meeting_share).performClick();
        // The shared web page URL is the third argument given to joinMeeting.
        SourceData shared = shadowOf(meeting).getNextStartedActivity().getParcelableExtra("sourceData");
        assertEquals("https://share.example/share/12", shared.getAttWebPage().getUrl());
        meeting.findViewById(R.id.btn_meeting_note).performClick();
        assertTrue(shadowOf(meeting).getNextStartedActivity().toUri(0).contains("Note"));

        // Shrunk into the floating window, and back on the screen by a tap on it: the same call goes on
        meeting.findViewById(R.id.btn_meeting_minimize).performClick();
        assertTrue(meeting.isFinishing() && MeetingFloatWindow.isFloatWindowShowing());
        // The floating window is the view most recently added to the window manager, so it is the
        // last view in this list.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(
                meeting.getApplicationContext().getSystemService(Context.WINDOW_SERVICE))).getViews();
        windows.get(windows.size() - 1).performClick();
        Intent back = shadowOf(meeting).getNextStartedActivity();
        MeetingActivity again = Robolectric.buildActivity(MeetingActivity.class, back).setup().get();
        assertTrue(!MeetingFloatWindow.isFloatWindowShowing());
        // One getRoom request in the recorded requests shows that coming back from the floating
        // window did not join the room again.
        assertEquals(1, server.requests().stream().filter(r -> r.contains("getRoom")).count());

        again.findViewById(R.id.btn_meeting_hangup).performClick();
        assertTrue(again.isFinishing());
        // After hanging up, the meeting manager's info becomes null once the meeting is torn down.
        waitFor(() -> com.calvodor.multiVoice.RKCloudMeeting.rkCloudMeetingManager.getMeetingInfo() == null);
    }

    @Test
    public void roomTheServerRefusesClosesTheMeetingScreen() throws Exception {
        // A reply carrying a code and no room details. The screen is expected to finish and leave
        // no meeting info behind.
        server.put("/3.0/getRoom.do", "{\"code\":4008}");
        Intent intent = MeetingUtils.buildMeetingIntent(RuntimeEnvironment.getApplication(), "13", "", "");
        final MeetingActivity meeting = Robolectric.buildActivity(MeetingActivity.class, intent).setup().get();
        waitFor(meeting::isFinishing);
        assertEquals(null, com.calvodor.multiVoice.RKCloudMeeting.rkCloudMeetingManager.getMeetingInfo());
    }

    @Test
    public void createdMeetingIsAnAttachmentAndARefusalGivesTheServersMessage() throws Exception {
        // Slot 0 keeps the attachment from onSuccess and slot 1 the message from onFailure. An
        // array is used because the anonymous callback can only capture effectively final locals.
        final Object[] got = new Object[2];
        MeetingCreateCallback callback = new MeetingCreateCallback() {
            @Override
            public void onSuccess(Attachment attachment) {
                got[0] = attachment;
            }

            @Override
            public void onFailure(String errorMsg) {
                got[1] = errorMsg;
            }
        };
        // The number 37 in this reply becomes the meeting ID string "37" on an attachment of type
        // 36, as asserted below.
        server.put("/apis/meet/createMeet", "{\"result\":1,\"data\":{\"\":37}}");
        MeetingUtils.createMeeting(RuntimeEnvironment.getApplication(), "g1", 0, callback);
        waitFor(() -> got[0] != null);
        Attachment att = (Attachment) got[0];
        assertEquals(36, att.getAttachmentType());
        assertEquals("37", att.getAtt_meeting().getMeetingID());
        assertTrue(server.requests().get(0).contains("sourceId=g1"));

        // A reply without the topic id is a failure alone, with no meeting 0 after it.
        got[0] = null;
        server.put("/apis/meet/createMeet", "{\"result\":1,\"data\":{\"id\":37}}");
        MeetingUtils.createMeeting(RuntimeEnvironment.getApplication(), "g1", 0, callback);
        waitFor(() -> got[1] != null);
        assertEquals(null, got[0]);

        server.put("/apis/meet/createMeet", "{\"result\":0,\"errorMsg\":\"no right\"}");
        MeetingUtils.createMeeting(RuntimeEnvironment.getApplication(), "g1", 0, callback);
        // The refusal's errorMsg reaches onFailure unchanged. The check waits for this exact
        // string because slot 1 still holds the previous failure's message.
        waitFor(() -> "no right".equals(got[1]));
    }
}

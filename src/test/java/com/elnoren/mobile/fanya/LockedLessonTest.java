/*
 * Robolectric tests of the student side of a locked lesson, with a LocalServer as the API host and
 * a signed-in session. The first test puts a group chat on screen and sends lock commands through
 * EMClient. Only the command addressed to that chat's group must start StudentPPTActivity, and its
 * extras must be copied from the command's attributes. The second test starts StudentPPTActivity
 * with those extras and records outgoing commands through a message listener. It checks that the
 * pager moves to the activity the server reports and that the screen announces entering the
 * course. It also checks that back is ignored and that the screen finishes once the server says
 * the class has not begun.
 */
package com.elnoren.mobile.fanya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TestSession;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.fanya.ui.StudentPPTActivity;
import com.elnoren.mobile.group.ui.ImageViewPager;
import com.elnoren.stub.LocalServer;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The teacher's lock command opens the locked lesson, which follows the teacher's activity. */
@RunWith(RobolectricTestRunner.class)
public class LockedLessonTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(null);
        System.setProperty(ApiUrls.HOST_PROPERTY, server.url());
        Context context = RuntimeEnvironment.getApplication();
        // Signs in with the ids and name shown, before any screen is built.
        TestSession.signIn("1001", "2002", "alice");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    @Test
    public void lockCommandInTheCourseChatOpensTheLockedLesson() {
        CourseChatActivity chat = Robolectric.buildActivity(CourseChatActivity.class,
                new Intent().putExtra("imGroupName", "g1")).setup().get();
        // Sent to g2, while the chat on screen is g1.
        EMClient.getInstance().chatManager().sendMessage(lockCommand("g2"));
        // A command to another group's chat is not this screen's.
        assertNull(shadowOf(chat).getNextStartedActivity());
        EMClient.getInstance().chatManager().sendMessage(lockCommand("g1"));
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(StudentPPTActivity.class.getName(), next.getComponent().getClassName());
        // bsId, sffxs and clazzid match the attributes set in lockCommand, and toChatUsername is
        // the group the command was sent to.
        assertEquals(5, next.getIntExtra("bsId", 0));
        assertEquals(1, next.getIntExtra("sffxs", 0));
        assertEquals("c1", next.getStringExtra("clazzid"));
        assertEquals("g1", next.getStringExtra("toChatUsername"));
    }

    @Test
    public void lockedLessonFollowsTheTeacherUntilTheClassIsOver() throws Exception {
        Intent next = new Intent(RuntimeEnvironment.getApplication(), StudentPPTActivity.class)
                .putExtra("bsId", 5).putExtra("sffxs", 1).putExtra("clazzid", "c1").putExtra("toChatUsername", "g1");
        // Final so the anonymous listener can add to it; each entry is "action recipient".
        final List<String> commands = new ArrayList<>();
        EMClient.getInstance().chatManager().addMessageListener(new EMMessageListener() {
            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {
                // Only the first message of each batch is recorded.
                commands.add(((EMCmdMessageBody) messages.get(0).getBody()).action() + " " + messages.get(0).getTo());
            }
        });
        // Three lesson activities with sorts 1 to 3, one page each.
        server.put("/course/lessonActiveList", "{\"result\":1,\"data\":[{\"active_type\":\"26\",\"active_sort\":1,\"viewPicPath\":\"\"},"
                + "{\"active_type\":\"5\",\"active_sort\":2},{\"active_type\":\"2\",\"active_sort\":3,\"jurl\":\"http://x/sign\"}]}");
        // The class is running at sort 3, the third page, so the pager should settle on index 2.
        server.put("/course/activeStatus", "{\"result\":1,\"data\":{\"begins\":true,\"active_sort\":3}}");
        ActivityController<StudentPPTActivity> controller = Robolectric.buildActivity(StudentPPTActivity.class, next).setup();
        ImageViewPager pager = controller.get().findViewById(R.id.vpImage);
        // Polls until the pager reaches index 2, up to about 15 s.
        for (int i = 0; i < 1500 && pager.getCurrentItem() != 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One page per lesson activity; the pager shows the teacher's current one.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        // The screen sent CMD_ENTER_INTO_COURSE to group g1.
        assertTrue(commands.contains("CMD_ENTER_INTO_COURSE g1"));

        // Back is ignored while locked; the screen closes when the class is over.
        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());
        // Only the server's reply changes here; the screen must request the status again to see
        // that the class is over and finish.
        server.put("/course/activeStatus", "{\"result\":1,\"data\":{\"begins\":false}}");
        for (int i = 0; i < 1500 && !controller.get().isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(controller.get().isFinishing());
    }

    /**
     * Builds a group command with action CMD_LOCK_SCREEN, addressed to the given group, carrying
     * the three attributes the chat screen passes on.
     */
    private static EMMessage lockCommand(String group) {
        EMMessage lock = EMMessage.createSendMessage(EMMessage.Type.CMD);
        lock.addBody(new EMCmdMessageBody("CMD_LOCK_SCREEN"));
        lock.setChatType(EMMessage.ChatType.GroupChat);
        lock.setTo(group);
        lock.setAttribute("bsId", 5);
        lock.setAttribute("sffxs", 1);
        lock.setAttribute("clazzid", "c1");
        return lock;
    }
}

/*
 * Drives a voice call end to end under Robolectric. The call helper starts the call screen from a
 * plain activity through ChatLauncher. Each test then advances the main looper so the call
 * connects or is refused, and reads the last text message in the conversation with that uid. The
 * refused case sets the elnoren.call.peer property before the call starts. The tear-down resets
 * that property, the default zone and pending looper tasks, because they are process-wide and
 * would otherwise reach the next test.
 */
package com.elnoren.mobile.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.CallManager.CallingState;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.ui.VoiceCallActivity;
import com.elnoren.mobile.chat.util.ChatLauncher;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.TimeZone;

/**
 * A voice call placed from a person's page: the other side answers or refuses, and the outcome is
 * written into the chat with that person.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceCallTest {

    @Before
    public void setUp() {
        // The ringtone the call plays (VoiceCallManager's raw resource), as Robolectric's player needs it
        Uri ringtone = Uri.parse("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/2131623937");
        // Registers the ringtone URI with the shadow player, with a 60000 ms duration and no
        // preparation delay, so the call screen can set it as a data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), ringtone),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void tearDown() {
        // Clears the peer setting so a refusal set by one test does not carry into the next.
        System.clearProperty("elnoren.call.peer");
        // Passing null drops the zone the answered-call test set, so later tests use the JVM's own
        // default again.
        TimeZone.setDefault(null);
        // Runs main-looper tasks due within two more seconds, so callbacks from a finished call
        // fire now and not during a later test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * The started intent is taken from the host's shadow and used to build the call screen, so the
     * screen reads the extras the launcher put there.
     */
    private static VoiceCallActivity call(String uid) {
        Activity person = Robolectric.buildActivity(Activity.class).setup().get();
        ChatLauncher.startVoiceChat(person, uid);
        Intent intent = shadowOf(person).getNextStartedActivity();
        return Robolectric.buildActivity(VoiceCallActivity.class, intent).setup().get();
    }

    /**
     * Assumes the conversation exists and ends with a text message; otherwise the call chain or
     * the cast fails.
     */
    private static String lastMessage(String uid) {
        EMMessage message = EMClient.getInstance().chatManager().getConversation(uid).getLastMessage();
        return ((EMTextMessageBody) message.getBody()).getMessage();
    }

    @Test
    public void answeredCallIsTalkedThroughAndItsLengthWritten() {
        // A zone half an hour off UTC does not shift the written length.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        VoiceCallActivity screen = call("u2");
        TextView state = screen.findViewById(R.id.tv_state);
        // Advances simulated time so the answer arrives before the state and label are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(CallingState.IN_CALL, VoiceCallManager.getInstance(screen).getCallingState());
        assertEquals("通话中", state.getText().toString());

        screen.findViewById(R.id.btn_hangup).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Only the prefix is fixed because the rest depends on how long the simulated call ran;
        // the message is passed as the failure text so a mismatch shows what was written.
        assertTrue(lastMessage("u2"), lastMessage("u2").startsWith("通话时长 00:"));
        assertTrue(screen.isFinishing());
        assertTrue(!VoiceCallManager.isCallActive());
    }

    @Test
    public void refusedCallIsWrittenAsRefused() {
        // Set before call() so the screen sees a refusing peer from the start.
        System.setProperty("elnoren.call.peer", "refuse");
        VoiceCallActivity screen = call("u3");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("对方已拒绝", lastMessage("u3"));
        assertTrue(screen.isFinishing());
    }
}

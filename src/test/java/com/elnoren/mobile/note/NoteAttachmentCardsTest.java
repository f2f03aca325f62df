/*
 * Builds an AttachmentViewLayout in a bare Activity with one voice attachment and checks the
 * VoiceAttachmentView it creates. The test reads the card's duration and size labels, then checks
 * that taps on the card start and pause playback in the shared VoicePlayerManager. The player
 * singleton outlives the test, so it is stopped at the end.
 */
package com.elnoren.mobile.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.attachment.VoicePlayerManager;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.note.bean.AttVoice;
import com.elnoren.mobile.note.widget.VoiceAttachmentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;

/** A note's voice attachment shows as a voice card that plays and pauses through VoicePlayerManager. */
@RunWith(RobolectricTestRunner.class)
public class NoteAttachmentCardsTest {

    @Test
    public void voiceCardPlaysAndPauses() {
        // Registers a 65000 ms media entry for the attachment's local path, so ShadowMediaPlayer
        // has data when the card plays that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/voice/a.amr"), new ShadowMediaPlayer.MediaInfo(65000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttachmentViewLayout layout = new AttachmentViewLayout(activity);
        activity.setContentView(layout);
        AttVoice voice = new AttVoice();
        voice.setLocal_Path("/sdcard/voice/a.amr");
        voice.setObjectId("obj1");
        voice.setVoiceLength(65);
        voice.setFileLength(1536);
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(Attachment.TYPE_VOICE);
        attachment.setAtt_voice(voice);
        layout.setAttachments(Arrays.asList(attachment), 0);

        VoiceAttachmentView card = (VoiceAttachmentView) layout.getChildAt(0);
        // A voiceLength of 65 seconds shows as one minute and five seconds. A fileLength of 1536
        // bytes shows as 1536 / 1024 = 1.5 KB.
        assertEquals("1分5秒", ((TextView) card.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("1.5KB", ((TextView) card.findViewById(R.id.tvSize)).getText().toString());

        card.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // State 1 after the first tap and 2 after the second: the card toggles the shared player,
        // which also records this attachment as the current one.
        assertEquals(1, VoicePlayerManager.getInstance().getPlayState());
        assertTrue(VoicePlayerManager.getInstance().getCurrentAttachment() == attachment);
        card.performClick();
        assertEquals(2, VoicePlayerManager.getInstance().getPlayState());
        VoicePlayerManager.getInstance().stop();
    }
}

/*
 * Drives the recorder screen in Robolectric: a long press on the speech button starts dictation,
 * the main looper is advanced so recognition callbacks run, and a touch release ends the
 * recording. The recognizer's input comes from a system property, so a test sets it before
 * building the activity, and tearDown clears it so the next test starts with silence.
 */
package com.elnoren.mobile.graphicwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.iflytek.cloud.SpeechRecognizer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Hold to record: what is said shows as text, and on release the recording goes back. */
@RunWith(RobolectricTestRunner.class)
public class RecorderActivityTest {

    @After
    public void tearDown() {
        // Without this, input set by one test would be recognized in the next, and the silence
        // test needs the property to be absent.
        System.clearProperty(SpeechRecognizer.INPUT_PROPERTY);
    }

    private static RecorderActivity holdToSpeak() {
        RecorderActivity activity = Robolectric.buildActivity(RecorderActivity.class).setup().get();
        activity.findViewById(R.id.btnStartSpeech).performLongClick();
        // 150 ms of looper time lets posted recognition callbacks run before the caller reads the
        // text view.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(150));
        return activity;
    }

    @Test
    public void dictationShowsTheTextAndReleaseReturnsTheRecording() {
        System.setProperty(SpeechRecognizer.INPUT_PROPERTY, "明天 开会");
        RecorderActivity activity = holdToSpeak();
        // The spaced input comes back with the space removed, so the screen joins the recognized
        // fragments.
        assertEquals("明天开会", ((TextView) activity.findViewById(R.id.tvContent)).getText().toString());
        View button = activity.findViewById(R.id.btnStartSpeech);
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same; only the ACTION_UP matters here, as the finger
        // lifting after the long press.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result is a Serializable stored under "recorder" inside the "args" bundle extra.
        UploadRecorderInfo info = (UploadRecorderInfo) shadowOf(activity).getResultIntent()
                .getBundleExtra("args").getSerializable("recorder");
        assertTrue(info.getAudioName(), info.getAudioName().endsWith(".mp3"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void silenceIsReportedAndTheScreenCloses() {
        // With no input property the recognizer yields nothing, so the message appears as the
        // view's hint rather than its text.
        RecorderActivity activity = holdToSpeak();
        assertEquals("未识别出您的语音。", ((TextView) activity.findViewById(R.id.tvContent)).getHint().toString());
        assertTrue(activity.isFinishing());
    }
}

/*
 * A single button toggles on whether recorder is null. The first tap starts an AMR-NB microphone
 * recording into a timestamped file in the external cache directory. The next tap stops it, wraps
 * the file in an AttVoice inside a voice Attachment and finishes with RESULT_OK. If stopping
 * fails, the file is deleted and the screen finishes without setting a result. onDestroy releases
 * a recorder that is still held when the screen goes away.
 */
package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.note.bean.AttVoice;

import java.io.File;

/**
 * Records a voice clip for a page's attach bar: one button starts the microphone, the second tap
 * stops it and returns the clip as a voice Attachment under "attachment".
 */
public class AudioRecordActivity extends BaseActivity2 {

    private MediaRecorder recorder;
    private File audioFile;
    /**
     * Taken from elapsedRealtime, which keeps counting when the wall clock is changed, so the
     * computed clip length stays correct.
     */
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Button button = new Button(this);
        button.setText(R.string.record_start);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null recorder means nothing is recording. Start failures reset it to null, so
                // the next tap tries to start again.
                if (recorder == null) {
                    start();
                    button.setText(R.string.record_stop);
                } else {
                    stopAndReturn();
                }
            }
        });
        setContentView(button);
    }

    private void start() {
        audioFile = new File(getExternalCacheDir(), "record_" + System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        // MediaRecorder needs the source, then the output format, then the encoder and the output
        // file, all before prepare. Any other order throws IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(audioFile.getPath());
        try {
            recorder.prepare();
            recorder.start();
            startTime = SystemClock.elapsedRealtime();
        } catch (Exception e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
        }
    }

    private void stopAndReturn() {
        try {
            // stop throws a RuntimeException when no valid audio was captured, for example when
            // stop comes right after start. The partial file is then dropped.
            recorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            audioFile.delete();
            finish();
            return;
        }
        recorder.release();
        // Cleared after release so that onDestroy does not release the recorder a second time.
        recorder = null;
        AttVoice voice = new AttVoice();
        voice.setLocal_Path(audioFile.getPath());
        voice.setFileTitle(audioFile.getName());
        voice.setFileLength(audioFile.length());
        // Integer division truncates to whole seconds: 2900 ms gives a length of 2.
        voice.setVoiceLength((SystemClock.elapsedRealtime() - startTime) / 1000);
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(Attachment.TYPE_VOICE);
        attachment.setAtt_voice(voice);
        setResult(RESULT_OK, new Intent().putExtra("attachment", attachment));
        finish();
    }

    @Override
    protected void onDestroy() {
        if (recorder != null) {
            recorder.release();
        }
        super.onDestroy();
    }
}

/*
 * Provides a record/finish toggle and a discard button that drive one MediaRecorder at a time,
 * writing AMR-NB audio to a timestamped file in a "voice" folder under the external cache, or the
 * internal cache when there is none. The recorder field doubles as the recording flag: it is
 * non-null only between a successful start and the next stop or failure, and the buttons, the
 * ticker and onDestroyView all check it. While it is set, a ticker reposted every 500 ms on the
 * time view shows the elapsed minutes and seconds. Finishing builds an Attachment that wraps an
 * AttVoice with the file's path, name, size and length in seconds, and hands it to the optional
 * VoiceRecordListener.
 */
package com.elnoren.mobile.note.ui;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.note.bean.AttVoice;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * The voice recording panel of the note and notice editors. It records the microphone into an
 * AMR file and hands the recording back as a voice attachment (type 26) with its local path and
 * length; the editor then queues the upload.
 */
public class NotePanelFragment extends Fragment {

    private VoiceRecordListener listener;
    /**
     * Read in onCreateView, so it only takes effect when set before the view is created.
     */
    private boolean embedded;
    /**
     * Non-null exactly while a recording runs; releaseRecorder clears it.
     */
    private MediaRecorder recorder;
    /**
     * The file of the latest recording. It stays set after finishRecord and is only cleared by
     * discardRecord.
     */
    private File voiceFile;
    /**
     * Taken from elapsedRealtime rather than the wall clock, so changing the clock does not affect
     * the shown or reported length.
     */
    private long startTime;
    private TextView timeView;
    private Button recordButton;
    /**
     * Stops rescheduling itself once recorder is null, so ending a recording ends the loop at its
     * next run.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (recorder != null && timeView != null) {
                // For example, 125000 ms elapsed gives 125 s, shown as 02:05.
                long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
                timeView.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
                timeView.postDelayed(this, 500);
            }
        }
    };

    public void setListener(VoiceRecordListener listener) {
        this.listener = listener;
    }

    /** Embedded panels sit in the editor's footer instead of filling the screen. */
    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        // Embedded panels wrap their height to the content; otherwise the panel fills its
        // container.
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                embedded ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT));
        timeView = new TextView(getContext());
        timeView.setText("00:00");
        root.addView(timeView);
        recordButton = new Button(getContext());
        recordButton.setText("录音");
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button toggles: it starts a recording when idle and finishes it when
                // recording.
                if (recorder == null) {
                    startRecord();
                } else {
                    finishRecord();
                }
            }
        });
        root.addView(recordButton);
        Button discardButton = new Button(getContext());
        discardButton.setText("取消");
        discardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discardRecord();
            }
        });
        root.addView(discardButton);
        // The note editor asks for "imedite": recording starts at once, while the panel is hidden.
        if (getArguments() != null && getArguments().getBoolean("imedite") && recorder == null) {
            startRecord();
        }
        return root;
    }

    private void startRecord() {
        File dir = new File(getContext().getExternalCacheDir() != null
                ? getContext().getExternalCacheDir() : getContext().getCacheDir(), "voice");
        dir.mkdirs();
        // The millisecond timestamp in the name gives each recording its own file.
        voiceFile = new File(dir, "voice_" + System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs the source, output format, encoder and file set in this order
            // before prepare and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(voiceFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            releaseRecorder();
            if (listener != null) {
                listener.onUploadFailed();
            }
            return;
        }
        // The clock starts only after start() has succeeded.
        startTime = SystemClock.elapsedRealtime();
        recordButton.setText("完成");
        timeView.post(ticker);
        if (listener != null) {
            listener.onRecordStarted();
        }
    }

    /** Stops recording and hands the file back as a voice attachment. */
    private void finishRecord() {
        // The length is measured before stopping and rounded down to whole seconds, so a 2.9 s
        // recording reports 2.
        long length = (SystemClock.elapsedRealtime() - startTime) / 1000;
        // stopRecorder also sends onRecordStopped, so the listener hears onRecordStopped,
        // onRecordFinished and onUploadStarted, then success or failure.
        boolean stopped = stopRecorder();
        recordButton.setText("录音");
        // Without a listener the file is kept, but nothing is handed back.
        if (listener == null) {
            return;
        }
        listener.onRecordFinished();
        listener.onUploadStarted();
        // If stop threw, or the file is missing, the listener gets a failure instead of an
        // attachment.
        if (!stopped || !voiceFile.exists()) {
            listener.onUploadFailed();
            return;
        }
        AttVoice voice = new AttVoice();
        voice.setLocal_Path(voiceFile.getAbsolutePath());
        voice.setFileTitle(voiceFile.getName());
        voice.setFileLength(voiceFile.length());
        voice.setVoiceLength(length);
        voice.setType("amr");
        voice.setCreateTime(System.currentTimeMillis());
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(Attachment.TYPE_VOICE);
        attachment.setAtt_voice(voice);
        listener.onUploadSucceeded(attachment);
    }

    private void discardRecord() {
        // Stops any running recording before the file is deleted.
        stopRecorder();
        if (voiceFile != null) {
            voiceFile.delete();
            voiceFile = null;
        }
        if (listener != null) {
            listener.onRecordDiscarded();
        }
    }

    /** True when a recording was running and stopped cleanly. */
    private boolean stopRecorder() {
        // When nothing is running, no onRecordStopped is sent and the result is false.
        if (recorder == null) {
            return false;
        }
        boolean stopped = true;
        try {
            // stop() throws a RuntimeException when the recording cannot be finalized; the
            // recorder is released either way.
            recorder.stop();
        } catch (RuntimeException e) {
            stopped = false;
        }
        releaseRecorder();
        if (listener != null) {
            listener.onRecordStopped();
        }
        return stopped;
    }

    private void releaseRecorder() {
        // The null check lets both the failure path in startRecord and stopRecorder call this.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    @Override
    public void onDestroyView() {
        // A recording still running when the panel goes away is kept as an unfinished file.
        boolean recording = recorder != null;
        if (recording) {
            stopRecorder();
        }
        if (listener != null) {
            listener.onRecordClosed(!recording);
        }
        super.onDestroyView();
    }

    /** What the editor hears from the panel. */
    public interface VoiceRecordListener {
        void onRecordStarted();

        void onRecordPaused();

        void onRecordResumed();

        void onRecordStopped();

        /** Recording ended; the attachment follows with onUploadSucceeded. */
        void onRecordFinished();

        void onRecordDiscarded();

        void onUploadStarted();

        void onUploadSucceeded(Attachment attachment);

        void onUploadFailed();

        void onShowVoicePanel();

        /** The panel closed; good is false while a recording was still running. */
        void onRecordClosed(boolean good);
    }
}

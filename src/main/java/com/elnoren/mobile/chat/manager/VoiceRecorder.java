package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import com.elnoren.mobile.chat.util.VoiceRecordBuffer;
import com.elnoren.util.AppPaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Records one segment from the microphone: 16-bit mono PCM at 8000 Hz, written to a file after a
 * 9-byte tag (the header VoiceRecordManager skips when it appends segments) and handed to
 * VoiceRecordBuffer as it comes in.
 */
public class VoiceRecorder {
    public static final int SAMPLE_RATE = 8000;
    /** What stopRecord returns when the microphone could not be opened. */
    public static final int NO_PERMISSION = 401;
    private static final byte[] HEADER = "#!PCM-8K\n".getBytes();

    private final Handler handler;
    private AudioRecord audioRecord;
    private Thread thread;
    private volatile boolean recording;
    private boolean failed;
    private long recordedBytes;
    private String filePath;

    public VoiceRecorder(Handler handler) {
        this.handler = handler;
    }

    /** Starts a segment in dir (the app's voice folder when null), named after timeStamp. */
    public void startRecord(String dir, String timeStamp, Context context) throws IOException {
        File folder = new File(dir != null ? dir : AppPaths.ROOT_PATH + File.separator + "voice");
        folder.mkdirs();
        File file = new File(folder, timeStamp + ".pcm");
        filePath = file.getPath();
        recordedBytes = 0;
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 1600);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        failed = audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING;
        if (failed) {
            audioRecord.release();
            audioRecord = null;
            return;
        }
        OutputStream opened = null;
        try {
            opened = new FileOutputStream(file);
            opened.write(HEADER);
        } catch (IOException e) {
            if (opened != null) {
                try {
                    opened.close();
                } catch (IOException ignored) {
                }
            }
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
            throw e;
        }
        final OutputStream out = opened;
        recording = true;
        VoiceRecordBuffer.getInstance().setRecorder(this);
        final AudioRecord record = audioRecord;
        final byte[] buffer = new byte[bufferSize];
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (recording) {
                        int read = record.read(buffer, 0, buffer.length);
                        if (read > 0) {
                            out.write(buffer, 0, read);
                            recordedBytes += read;
                            VoiceRecordBuffer.getInstance().append(Arrays.copyOf(buffer, read));
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Ends the segment: its length in whole seconds (at least 1 once anything was recorded), 0
     * when nothing was, or NO_PERMISSION when the microphone could not be opened.
     */
    public int stopRecord() {
        if (failed) {
            return NO_PERMISSION;
        }
        if (!recording) {
            return 0;
        }
        recording = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioRecord.stop();
        audioRecord.release();
        audioRecord = null;
        if (recordedBytes == 0) {
            return 0;
        }
        return (int) Math.max(1, recordedBytes / (2 * SAMPLE_RATE));
    }

    public String getFilePath() {
        return filePath;
    }
}

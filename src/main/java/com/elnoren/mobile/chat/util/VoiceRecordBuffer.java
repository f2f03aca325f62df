package com.elnoren.mobile.chat.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.ArrayList;

/**
 * Keeps what the microphone records, as raw 16-bit mono PCM at 8000 Hz, in memory until it is
 * asked for (requestRecordData) or dropped (release).
 */
public class VoiceRecordBuffer {

    private static final int SAMPLE_RATE = 8000;

    private static VoiceRecordBuffer instance;

    private final ArrayList<byte[]> data = new ArrayList<>();
    private String filePath;
    private RecordDataListener listener;
    private volatile AudioRecord audioRecord;
    private Thread recordThread;

    public interface RecordDataListener {
        /** The recorded chunks in order, or null when nothing was recorded. */
        void onRecordData(ArrayList<byte[]> data);
    }

    public static synchronized VoiceRecordBuffer getInstance() {
        if (instance == null) {
            instance = new VoiceRecordBuffer();
        }
        return instance;
    }

    /** The base path (without extension) the recording is saved under by its caller. */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Starts recording from the microphone into the buffer, after dropping what it held.
     */
    public synchronized void startRecording() {
        if (audioRecord != null) {
            return;
        }
        synchronized (data) {
            data.clear();
        }
        final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        audioRecord = record;
        record.startRecording();
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[bufferSize];
                while (audioRecord == record) {
                    int read = record.read(buffer, 0, buffer.length);
                    if (read > 0) {
                        byte[] chunk = new byte[read];
                        System.arraycopy(buffer, 0, chunk, 0, read);
                        synchronized (data) {
                            data.add(chunk);
                        }
                    }
                }
            }
        });
        recordThread.start();
    }

    /** Stops the microphone; the recorded data stays in the buffer. */
    public synchronized void stopRecording() {
        AudioRecord record = audioRecord;
        if (record == null) {
            return;
        }
        audioRecord = null;
        try {
            recordThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        record.stop();
        record.release();
        recordThread = null;
    }

    public void setOnRecordDataListener(RecordDataListener listener) {
        this.listener = listener;
    }

    /** Hands what was recorded to the listener. */
    public void requestRecordData() {
        ArrayList<byte[]> copy;
        synchronized (data) {
            copy = data.isEmpty() ? null : new ArrayList<>(data);
        }
        if (listener != null) {
            listener.onRecordData(copy);
        }
    }

    /** Stops recording and drops the data, the file path and the listener. */
    public void release() {
        stopRecording();
        synchronized (data) {
            data.clear();
        }
        filePath = null;
        listener = null;
    }
}

package com.elnoren.mobile.chat.util;

import com.elnoren.mobile.chat.manager.VoiceRecorder;

import java.util.ArrayList;

/**
 * Keeps what the microphone recording (VoiceRecorder) records, raw 16-bit mono PCM at 8000 Hz, in
 * memory until it is asked for (requestRecordData) or dropped (release).
 */
public class VoiceRecordBuffer {

    private static VoiceRecordBuffer instance;

    /**
     * At 8000 Hz, 16-bit mono, one second fills 16 000 bytes across the chunks. The list is
     * guarded by its own monitor, separate from the instance lock that setRecorder and
     * stopRecording take.
     */
    private final ArrayList<byte[]> data = new ArrayList<>();
    /**
     * The path is only held and cleared here.
     */
    private String filePath;
    private RecordDataListener listener;
    private VoiceRecorder recorder;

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

    /** The recording that fills the buffer now. */
    public synchronized void setRecorder(VoiceRecorder recorder) {
        this.recorder = recorder;
    }

    /** Adds a chunk just recorded. */
    public void append(byte[] chunk) {
        synchronized (data) {
            data.add(chunk);
        }
    }

    /** Ends the recording that fills the buffer, if one is running; the recorded data stays. */
    public synchronized void stopRecording() {
        if (recorder != null && recorder.isRecording()) {
            recorder.stopRecord();
        }
        // The recorder is dropped even if it had already stopped by itself.
        recorder = null;
    }

    public void setOnRecordDataListener(RecordDataListener listener) {
        this.listener = listener;
    }

    /** Hands what was recorded to the listener. */
    public void requestRecordData() {
        ArrayList<byte[]> copy;
        synchronized (data) {
            // Null, not an empty list, means nothing was recorded. The list is copied so later
            // appends do not change what the listener got, but the chunk arrays are shared.
            copy = data.isEmpty() ? null : new ArrayList<>(data);
        }
        if (listener != null) {
            // The listener is called on the caller's thread, outside the lock.
            listener.onRecordData(copy);
        }
    }

    /** Stops recording and drops the data, the file path and the listener. */
    public void release() {
        // The instance stays usable afterwards and can be filled again.
        stopRecording();
        synchronized (data) {
            data.clear();
        }
        filePath = null;
        listener = null;
    }
}

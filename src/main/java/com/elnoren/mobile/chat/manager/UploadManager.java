package com.elnoren.mobile.chat.manager;

import android.content.Context;

import com.elnoren.mobile.note.NoteImageWrapper;
import com.elnoren.mobile.note.sync.ImageUploadTask;
import com.gartetor.to.TData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Uploads note images one at a time (ImageUploadTask) and tells its listeners how each upload
 * goes. An image already queued or uploading is not queued again.
 */
public class UploadManager {

    private static UploadManager instance;

    private final Context context;
    private final LinkedList<NoteImageWrapper> queue = new LinkedList<>();
    private final List<UploadStateListener> listeners = new ArrayList<>();
    private NoteImageWrapper current;

    private UploadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UploadManager getInstance(Context context) {
        if (instance == null) {
            instance = new UploadManager(context);
        }
        return instance;
    }

    public void addListener(UploadStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(UploadStateListener listener) {
        listeners.remove(listener);
    }

    /** Whether the image waits in the queue or is being uploaded. */
    public boolean isUploading(NoteImageWrapper wrapper) {
        return wrapper.equals(current) || queue.contains(wrapper);
    }

    public void upload(NoteImageWrapper wrapper) {
        if (isUploading(wrapper)) {
            return;
        }
        queue.add(wrapper);
        uploadNext();
    }

    private void uploadNext() {
        if (current != null || queue.isEmpty()) {
            return;
        }
        final NoteImageWrapper wrapper = queue.poll();
        current = wrapper;
        ImageUploadTask task = new ImageUploadTask(wrapper, context);
        task.setListener(new ImageUploadTask.UploadListener() {
            @Override
            public void onStart() {
                for (UploadStateListener l : new ArrayList<>(listeners)) {
                    l.onUploadStart(wrapper);
                }
            }

            @Override
            public void onProgress(int progress, int total) {
                for (UploadStateListener l : new ArrayList<>(listeners)) {
                    l.onUploadProgress(wrapper, progress, total);
                }
            }

            @Override
            public void onFinish(TData<NoteImageWrapper> result) {
                current = null;
                for (UploadStateListener l : new ArrayList<>(listeners)) {
                    if (result == null) {
                        l.onUploadError(wrapper);
                    } else if (result.getResult() == 1) {
                        l.onUploadSuccess(wrapper);
                    } else if (result.getResult() == 2) {
                        l.onImageTooLarge(wrapper);
                    } else {
                        l.onUploadFailed(wrapper);
                    }
                }
                uploadNext();
            }
        });
        task.execute();
    }

    public interface UploadStateListener {
        void onUploadStart(NoteImageWrapper wrapper);

        void onUploadProgress(NoteImageWrapper wrapper, long current, long total);

        void onUploadSuccess(NoteImageWrapper wrapper);

        /** The server refused the image. */
        void onUploadFailed(NoteImageWrapper wrapper);

        /** The upload could not run (e.g. no user signed in). */
        void onUploadError(NoteImageWrapper wrapper);

        /** The image could not be decoded for upload, most likely because it is too large. */
        void onImageTooLarge(NoteImageWrapper wrapper);
    }
}

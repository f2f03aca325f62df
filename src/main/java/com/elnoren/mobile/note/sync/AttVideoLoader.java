/*
 * Each loadVideo call builds a VideoPlayUrlTask for the attachment, routes the task's cancel and
 * result into the single callback set by setLoadCallback, and starts the task. The callback field
 * is read when the outcome arrives, not when the load starts, so replacing or clearing it affects
 * loads already running. A null callback drops the outcome.
 */
package com.elnoren.mobile.note.sync;

import android.content.Context;

import com.elnoren.mobile.clouddisk.VideoPlayUrlTask;
import com.elnoren.mobile.note.bean.AttVideo;
import com.gartetor.loader.Result;

/**
 * Resolves the play address of a video attachment (VideoPlayUrlTask) and tells the callback.
 */
public class AttVideoLoader {

    private final Context context;
    private AttVideoLoadCallback loadCallback;

    public AttVideoLoader(Context context) {
        this.context = context;
    }

    public void setLoadCallback(AttVideoLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    public void loadVideo(final AttVideo video) {
        VideoPlayUrlTask task = new VideoPlayUrlTask(context, video) {
            @Override
            public void onCancelled() {
                // The task's own cancel handling runs first, then the callback hears of it.
                super.onCancelled();
                if (loadCallback != null) {
                    loadCallback.onLoadCancelled(video);
                }
            }
        };
        task.setListener(new VideoPlayUrlTask.PlayUrlListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int total, int current) {
            }

            @Override
            public void onResult(Result result) {
                if (loadCallback == null) {
                    return;
                }
                // Only status 1 counts as success, and its data is taken as the play path string.
                // Any other status goes to onLoadFailed.
                if (result.getStatus() == 1) {
                    loadCallback.onLoadSuccess((String) result.getData(), video);
                } else {
                    loadCallback.onLoadFailed(video);
                }
            }
        });
        task.execute();
    }

    /** Each method returns whether the callback handled the outcome. */
    public interface AttVideoLoadCallback {
        /**
         * The loader ignores the booleans these methods return.
         */
        boolean onLoadSuccess(String path, AttVideo video);

        boolean onLoadCancelled(AttVideo video);

        boolean onLoadFailed(AttVideo video);
    }
}

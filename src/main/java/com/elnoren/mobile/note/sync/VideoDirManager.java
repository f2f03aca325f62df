/*
 * Keeps a single app-wide cache of the video folders found on external storage. It starts a
 * VideoDirScanner on the shared executor when needed and stores the scanner's result when it
 * finishes. requestVideoDirs answers from the cache or triggers loadVideoDirs. findVideoDir looks
 * up a cached folder by path.
 */
package com.elnoren.mobile.note.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.elnoren.mobile.common.BaseManager;
import com.elnoren.mobile.common.ExecutorProvider;
import com.elnoren.mobile.note.bean.VideoDirBean;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskListener;

import java.util.List;
import java.util.concurrent.Executor;

public class VideoDirManager extends BaseManager {
    private static VideoDirManager instance;
    private Executor executor;
    private VideoDirScanner scanner;
    private List<VideoDirBean> videoDirs;

    protected VideoDirManager(Context context) {
        super(context);
        executor = ExecutorProvider.getExecutor();
    }

    public static VideoDirManager getInstance(Context context) {
        if (instance == null) {
            // The singleton holds the application context, not the caller's context, so it does
            // not keep the first requesting activity alive.
            instance = new VideoDirManager(context.getApplicationContext());
        }
        return instance;
    }

    public void loadVideoDirs(final TaskListener listener) {
        // A scanner that is still running is reused, so overlapping requests share one scan. Once
        // the scan has finished, a new call starts a fresh one.
        if (scanner == null
                || scanner.getStatus() != AsyncTask.Status.RUNNING) {
            scanner = new VideoDirScanner();
            scanner.executeOnExecutor(executor, Environment.getExternalStorageDirectory());
        }
        // Each call attaches its own callback, so every caller is notified when the shared scan
        // completes.
        scanner.addListener(new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                // Each finished scan replaces the cache, and requestVideoDirs answers from it from
                // then on.
                videoDirs = (List<VideoDirBean>) result;
                if (listener != null) {
                    listener.onPostExecute(videoDirs);
                }
            }
        });
    }

    public void requestVideoDirs(TaskListener listener) {
        if (listener != null) {
            if (videoDirs != null) {
                listener.onPostExecute(videoDirs);
            } else {
                loadVideoDirs(listener);
            }
        }
    }

    public VideoDirBean findVideoDir(String path) {
        // Returns null until a scan has completed, or when the path is empty or matches no cached
        // folder.
        if (videoDirs == null || TextUtils.isEmpty(path)) {
            return null;
        }
        for (VideoDirBean dir : videoDirs) {
            if (TextUtils.equals(path, dir.getDir().getPath())) {
                return dir;
            }
        }
        return null;
    }
}

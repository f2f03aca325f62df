/*
 * Walks a directory tree in the background and groups the files accepted by VideoFileFilter under
 * their parent directories. Each parent directory gets one VideoDirBean holding its video files.
 * The sorted list goes to all registered listeners on the main thread, after which the listeners
 * are dropped. The scan starts at the first File passed to execute.
 */
package com.elnoren.mobile.note.sync;

import android.os.AsyncTask;

import com.elnoren.mobile.note.VideoFileFilter;
import com.elnoren.mobile.note.bean.VideoDirBean;
import com.elnoren.mobile.note.bean.VideoFileBean;
import com.gartetor.task.TaskListener;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoDirScanner extends AsyncTask<File, Void, List<VideoDirBean>> {

    /**
     * Filled during the walk and returned itself as the result, so listeners receive this same
     * list object.
     */
    private List<VideoDirBean> dirs;
    private List<TaskListener> listeners;
    private FileFilter filter;

    public VideoDirScanner() {
        dirs = new ArrayList<>();
        listeners = new ArrayList<>();
        filter = new VideoFileFilter();
    }

    @Override
    protected List<VideoDirBean> doInBackground(File... params) {
        return scanDirectory(params);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        notifyProgress(values);
    }

    @Override
    protected void onPostExecute(List<VideoDirBean> result) {
        notifyFinished(result);
    }

    protected List<VideoDirBean> scanDirectory(File... params) {
        scanFolder(params[0]);
        // The order comes from the natural ordering of VideoDirBean.
        Collections.sort(dirs);
        return dirs;
    }

    protected void notifyProgress(Void... values) {
        for (TaskListener listener : listeners) {
            // Progress hands each listener the list as it currently stands. The Void values are
            // ignored.
            listener.onUpdateProgress(dirs);
        }
    }

    protected void notifyFinished(List<VideoDirBean> result) {
        for (TaskListener listener : listeners) {
            listener.onPostExecute(result);
        }
        // Listeners are cleared after the single delivery, so each one is notified at most once
        // per scan.
        listeners.clear();
    }

    public void addListener(TaskListener listener) {
        this.listeners.add(listener);
    }

    private void scanFolder(File directory) {
        // Only entries the filter accepts are seen here, so a subfolder is descended into only if
        // the filter lets it through. listFiles returns null for an unreadable path or a plain
        // file, which ends this branch.
        File[] files = directory.listFiles(filter);
        if (files == null)
            return;

        for (File file : files) {
            // A cancelled scan stops this level's loop. Each enclosing level then hits the same
            // check and stops too.
            if (isCancelled()) {
                break;
            }
            if (file.isDirectory()) {
                scanFolder(file);
            } else {
                addVideoFile(file);
            }
        }
    }

    private void addVideoFile(File file) {
        File dir = file.getParentFile();
        VideoDirBean videoDir = null;
        // A linear search over the folders found so far matches on the parent File. The first file
        // in a folder creates its VideoDirBean, and later files in that folder are appended to it.
        for (VideoDirBean dirBean : dirs) {
            if (dirBean.getDir().equals(dir)) {
                videoDir = dirBean;
                break;
            }
        }
        if (videoDir == null) {
            videoDir = new VideoDirBean(dir);
            dirs.add(videoDir);
        }
        videoDir.getVideoList().add(new VideoFileBean(file.getAbsolutePath()));
    }
}

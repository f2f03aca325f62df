/*
 * Lists files under one or more start directories on the AsyncTask worker thread and hands each
 * accepted regular file to the TaskListener on the main thread. The flow runs doInBackground, then
 * scan, then one publishProgress per file, then onProgressUpdate, and ends with onPostExecute. The
 * filter list, the recursive flag and the callback are shared between the two threads, so set them
 * all before execute. A null callback means the scan runs with nothing reported.
 */
package com.elnoren.bookshelf.imports;

import android.os.AsyncTask;

import com.gartetor.task.TaskListener;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * Walks the given folders in the background and reports each file that every filter accepts
 * (through onUpdateProgress, one at a time); subfolders every filter accepts are walked when
 * recursive.
 */
public class FileScanner extends AsyncTask<String, File, Void> {

    /**
     * The same filters gate both files and subfolders, and accepts needs every one of them to
     * pass; with an empty list everything passes.
     */
    private final List<FileFilter> filters = new ArrayList<>();
    private boolean recursive;
    private TaskListener taskCallback;

    public void addFilter(FileFilter filter) {
        filters.add(filter);
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    public void setTaskCallback(TaskListener taskCallback) {
        this.taskCallback = taskCallback;
    }

    public boolean isFinished() {
        return getStatus() == Status.FINISHED;
    }

    @Override
    protected void onPreExecute() {
        if (taskCallback != null) {
            taskCallback.onPreExecute();
        }
    }

    @Override
    protected Void doInBackground(String... dirs) {
        for (String dir : dirs) {
            // Each argument is a path string; a path that is not a listable directory produces
            // nothing, because scan stops when listFiles returns null.
            scan(new File(dir));
        }
        return null;
    }

    private void scan(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null for a non-directory or an I/O error, so that entry is skipped
        // instead of failing the whole scan.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Cancellation is checked before every entry at every depth, so a cancel stops the
            // walk within one entry, each nested scan returning in turn.
            if (isCancelled()) {
                return;
            }
            if (file.isDirectory()) {
                if (recursive && accepts(file)) {
                    scan(file);
                }
            } else if (accepts(file)) {
                publishProgress(file);
            }
        }
    }

    private boolean accepts(File file) {
        for (FileFilter filter : filters) {
            if (!filter.accept(file)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onProgressUpdate(File... values) {
        if (taskCallback != null) {
            // publishProgress is always called with a single file, so values[0] is the only
            // element.
            taskCallback.onUpdateProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        if (taskCallback != null) {
            taskCallback.onPostExecute(null);
        }
    }
}

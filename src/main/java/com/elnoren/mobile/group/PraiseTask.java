package com.elnoren.mobile.group;

import android.content.Context;
import android.os.AsyncTask;

import com.gartetor.loader.TDataParser;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TData;
import com.gartetor.util.FileDownloader;

/**
 * Sends one praise or cancel-praise request (a GET of the given URL) and hands the answer, a
 * TData<String> that is never null, to the listener.
 */
public class PraiseTask extends AsyncTask<String, Void, TData<String>> {
    private TaskListener listener;

    public PraiseTask(Context context) {
    }

    public void setTaskListener(TaskListener listener) {
        this.listener = listener;
    }

    public void runTask(String[] urls) {
        // Runs on the shared thread pool instead of the default serial executor, so a praise does
        // not wait behind other AsyncTasks.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urls);
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    protected TData<String> doInBackground(String... urls) {
        // Only urls[0] is requested; at least one URL must be given.
        return TDataParser.parseData(FileDownloader.getString(urls[0]), String.class);
    }

    @Override
    protected void onPostExecute(TData<String> result) {
        if (listener != null) {
            listener.onPostExecute(result);
        }
    }
}

package com.elnoren.mobile.contacts;

import android.content.Context;
import android.os.AsyncTask;

import com.gartetor.task.TaskListener;
import com.gartetor.to.TMsgList;

/**
 * Loads one list from the server: start() takes the URL and the item class name. The callback
 * gets the TMsgList first through onUpdateProgress (on the main thread, to store it) and then
 * through onPostExecute.
 */
public class PersonListTask<T> extends AsyncTask<String, TMsgList<T>, TMsgList<T>> {
    private Context context;
    private TaskListener callback;

    public PersonListTask(Context context) {
        this.context = context;
    }

    public void setCallback(TaskListener callback) {
        this.callback = callback;
    }

    /** params: the URL, then the fully qualified item class name. */
    public void start(String[] params) {
        // Runs on the thread pool, so several lists can load at once instead of queuing on
        // AsyncTask's default serial executor.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    protected TMsgList<T> doInBackground(String... params) {
        Class clazz;
        try {
            clazz = Class.forName(params[1]);
        } catch (ClassNotFoundException e) {
            // The exception escapes doInBackground, so neither onUpdateProgress nor onPostExecute
            // reaches the callback.
            throw new IllegalArgumentException(e);
        }
        TMsgList<T> result = new ListRequester<T>(context).request(params[0], clazz);
        // The same result goes to the main thread through onProgressUpdate first, so the callback
        // sees it twice: once to store, once to finish.
        publishProgress(result);
        return result;
    }

    @Override
    protected void onProgressUpdate(TMsgList<T>... values) {
        if (callback != null) {
            callback.onUpdateProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(TMsgList<T> result) {
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }
}

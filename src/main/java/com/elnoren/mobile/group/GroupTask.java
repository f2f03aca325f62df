package com.elnoren.mobile.group;

import android.content.Context;

import com.gartetor.loader.TDataParser;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TData;
import com.gartetor.util.FileDownloader;

/**
 * Requests a group API url (the first argument of startTask) and hands the listener the answer
 * as a TData of String. The context is not used.
 */
public class GroupTask extends MyAsyncTask<String, Object, TData<String>> {

    public GroupTask(Context context) {
    }

    @Override
    protected void onPreExecute() {
        // Listener hooks run on the main thread, before and after the request. A missing listener
        // just skips them.
        TaskListener listener = getListener();
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    protected TData<String> doInBackground(String... urls) {
        return TDataParser.parseData(FileDownloader.getString(urls[0]), String.class);
    }

    @Override
    protected void onPostExecute(TData<String> result) {
        TaskListener listener = getListener();
        if (listener != null) {
            listener.onPostExecute(result);
        }
    }
}

package com.elnoren.mobile.notify;

import com.gartetor.loader.TDataParser;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TMsg;
import com.gartetor.util.FileDownloader;

/**
 * Runs one notice action URL (delete, top, recall, ...) and hands the server's TMsg, whose msg is
 * a text, to the callback.
 */
public class NoticeTask extends MyAsyncTask<String, Void, TMsg<String>> {
    private TaskListener callback;

    /**
     * Set this before execute, so that onPreExecute already reaches the callback.
     */
    public void setCallback(TaskListener callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    protected TMsg<String> doInBackground(String... urls) {
        // Only urls[0] is fetched and any further URLs are ignored. Executing with no URL at all
        // throws ArrayIndexOutOfBoundsException.
        return TDataParser.parseMsg(FileDownloader.getString(urls[0]), String.class);
    }

    @Override
    protected void onPostExecute(TMsg<String> result) {
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }
}

package com.gartetor.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gartetor.loader.TDataParser;
import com.gartetor.to.TDataList;
import com.gartetor.util.FileDownloader;

/**
 * Requests the url (a GET) and hands the listener a TDataList whose "data" is a page of
 * itemClass. Like HttpTask, the url is fixed at construction and the context is not used.
 */
public class DataListTask<T> extends AsyncTask<Void, Object, TDataList<T>> {
    private final String url;
    private final Class<T> itemClass;
    private final TaskListener listener;

    public DataListTask(Context context, String url, Class<T> itemClass, TaskListener listener) {
        this.url = url;
        this.itemClass = itemClass;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    protected TDataList<T> doInBackground(Void... args) {
        // No separate error path: a failed request reaches the listener as result 0 with the
        // network-error text and null data.
        return TDataParser.parseDataList(FileDownloader.getString(url), itemClass);
    }

    @Override
    protected void onPostExecute(TDataList<T> result) {
        // Runs on the main thread; the listener gets the TDataList typed as Object.
        if (listener != null) {
            listener.onPostExecute(result);
        }
    }
}

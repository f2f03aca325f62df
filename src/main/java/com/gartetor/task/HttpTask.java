package com.gartetor.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gartetor.loader.TDataParser;
import com.gartetor.to.TData;
import com.gartetor.util.FileDownloader;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * Requests the url (a POST of params when given, else a GET) and hands the listener a TData
 * whose "data" is one dataClass. The url is fixed at construction; execute's arguments are not
 * used, nor is the context.
 */
public class HttpTask<T> extends AsyncTask<String, Object, TData<?>> {
    private String url;
    private List<? extends NameValuePair> params;
    private Class<?> dataClass;
    private TaskListener listener;

    public HttpTask(Context context, String url, Class<?> dataClass, TaskListener listener) {
        this(context, url, null, dataClass, listener);
    }

    public HttpTask(Context context, String url, List<? extends NameValuePair> params, Class<?> dataClass,
                    TaskListener listener) {
        this.url = url;
        this.params = params;
        this.dataClass = dataClass;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    protected TData<?> doInBackground(String... args) {
        // Only a null params list means GET. An empty list is still sent as a POST.
        String rawData = params == null ? FileDownloader.getString(url) : FileDownloader.post(url, params);
        // dataClass is not tied to T, so the data is a dataClass instance whatever T is.
        return TDataParser.parseData(rawData, dataClass);
    }

    @Override
    protected void onPostExecute(TData<?> result) {
        // Runs on the main thread with the TData passed as Object.
        if (listener != null) {
            listener.onPostExecute(result);
        }
    }
}

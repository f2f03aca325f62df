package com.gartetor.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gartetor.loader.TDataParser;
import com.gartetor.to.TMsg;
import com.gartetor.util.FileDownloader;

import org.apache.http.NameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * POSTs the params (none when not given) to the url and reads the JSON answer into a TMsg whose
 * "msg" is one msgClass. Subclasses may wrap request() and onResult(); by default the result
 * goes to the listener. The context is not used.
 */
public class JsonPostTask<T> extends AsyncTask<String, Object, TMsg<T>> {
    private String url;
    private List<? extends NameValuePair> params;
    private Class<T> msgClass;
    private TaskListener listener;

    public JsonPostTask(Context context, String url, Class<T> msgClass, TaskListener listener) {
        // An empty list, so this constructor still POSTs, with no fields.
        this(context, url, new ArrayList<NameValuePair>(), msgClass, listener);
    }

    public JsonPostTask(Context context, String url, List<? extends NameValuePair> params, Class<T> msgClass,
                        TaskListener listener) {
        this.url = url;
        this.params = params;
        this.msgClass = msgClass;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    protected TMsg<T> doInBackground(String... args) {
        // Overriding request changes the call. It runs on the background thread, so it must not
        // touch views.
        return request(args);
    }

    /** Runs the request on the background thread; args are the ones given to execute. */
    protected TMsg<T> request(String... args) {
        // A failed request, which gives null, becomes the network-error text with result 0.
        return TDataParser.parseMsg(FileDownloader.post(url, params), msgClass);
    }

    @Override
    protected void onPostExecute(TMsg<T> result) {
        // An override of onResult that does not call super keeps the result from the listener.
        onResult(result);
    }

    protected void onResult(TMsg<T> result) {
        if (listener != null) {
            listener.onPostExecute(result);
        }
    }
}

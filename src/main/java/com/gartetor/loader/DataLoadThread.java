package com.gartetor.loader;

import android.content.Context;
import android.os.Bundle;

import com.gartetor.util.FileDownloader;

import org.apache.http.HttpEntity;

/**
 * Requests args' "apiUrl" on its own thread (a POST of the entity when given, else a GET) and
 * hands the response text, as the Result's raw data, to the listener on that thread.
 */
public class DataLoadThread extends Thread {
    private final Context context;
    private final int loadType;
    private final Bundle args;
    private final HttpEntity entity;
    private OnCompleteListener onCompleteListener;

    public interface OnCompleteListener {
        void onCompleteInBackground(Context context, boolean hasLoadNext, int loadType, Result result);
    }

    public DataLoadThread(Context context, int loadType, Bundle args) {
        this(context, loadType, args, null);
    }

    public DataLoadThread(Context context, int loadType, Bundle args, HttpEntity entity) {
        this.context = context;
        this.loadType = loadType;
        this.args = args;
        this.entity = entity;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.onCompleteListener = listener;
    }

    @Override
    public void run() {
        // args must not be null; the request reads "apiUrl" only, and a missing key gives a null
        // url.
        String url = args.getString("apiUrl");
        Result result = new Result();
        // A failed request leaves the raw data null.
        result.setRawData(entity != null ? FileDownloader.post(url, entity) : FileDownloader.getString(url));
        // The listener is read when the request ends, so set it before start(). It runs on this
        // worker thread, and hasLoadNext is always false.
        if (onCompleteListener != null) {
            onCompleteListener.onCompleteInBackground(context, false, loadType, result);
        }
    }
}

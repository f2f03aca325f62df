package com.gartetor.loader;

import android.content.Context;
import android.os.Bundle;

import android.content.AsyncTaskLoader;

import com.gartetor.util.FileDownloader;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * The framework (android.content) twin of support.DataLoader, for screens that use the
 * framework LoaderManager: it requests args' "apiUrl" (a GET, or a POST of the entity when there
 * is one) and hands the response to an OnCompleteListener on the background thread to be
 * parsed. An OnLoadingListener replaces the request with its own work.
 */
public class DataLoader extends AsyncTaskLoader<Result> {
    private Bundle args;
    private HttpEntity entity;
    private OnCompleteListener onCompleteListener;
    private OnLoadingListener onLoadingListener;
    private Result result;

    public DataLoader(Context context, Bundle args) {
        this(context, args, null);
    }

    public DataLoader(Context context, Bundle args, HttpEntity entity) {
        super(context);
        this.args = args;
        this.entity = entity;
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    public void setOnLoadingListener(OnLoadingListener onLoadingListener) {
        this.onLoadingListener = onLoadingListener;
    }

    @Override
    public Result loadInBackground() {
        // A fresh Result for each load. Listeners fill this same object rather than returning one.
        Result result = new Result();
        if (onLoadingListener != null) {
            // With an OnLoadingListener, no request is made and the OnCompleteListener is never
            // called. The result goes back as the listener left it.
            onLoadingListener.onLoadingInBackground(this, result);
            return result;
        }
        String url = args == null ? null : args.getString("apiUrl");
        // An explicit entity wins over "parameters". With neither, the request is a GET.
        HttpEntity body = entity != null ? entity : toForm(args);
        String rawData = url == null ? null
                : body == null ? FileDownloader.getString(url) : FileDownloader.post(url, body);
        // A failed request, or one never made because args or "apiUrl" is missing, gives status 0
        // and the network-error text. The OnCompleteListener is skipped.
        if (rawData == null) {
            result.setStatus(0);
            result.setMessage("网络请求失败，请稍后再试");
            return result;
        }
        result.setRawData(rawData);
        if (onCompleteListener != null) {
            // Runs on the background thread; the listener sets status, message and data on this
            // result.
            onCompleteListener.onCompleteInBackground(getId(), result);
        }
        return result;
    }

    @Override
    public void deliverResult(Result data) {
        // Kept so that onStartLoading can hand it out again without a new request. It is only
        // passed on while the loader is started.
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        // A restart re-delivers the kept result. Only the first start, or a start after reset,
        // makes a request.
        if (result != null) {
            deliverResult(result);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        // With the result dropped, the next start requests again.
        result = null;
    }

    /** args' "parameters" (a list of NameValuePair) as a form body; null when there are none. */
    @SuppressWarnings("unchecked")
    private static HttpEntity toForm(Bundle args) {
        List<NameValuePair> parameters = args == null ? null
                : (List<NameValuePair>) args.getSerializable("parameters");
        if (parameters == null) {
            return null;
        }
        try {
            return new UrlEncodedFormEntity(parameters, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is guaranteed on every Java platform, so this is not reached in
            // practice.
            throw new IllegalStateException(e);
        }
    }

    /** Parses the response of loader id into the result, on the background thread. */
    public interface OnCompleteListener {
        void onCompleteInBackground(int id, Result result);
    }

    /** Fills the result itself, on the background thread, in place of the request. */
    public interface OnLoadingListener {
        void onLoadingInBackground(DataLoader loader, Result result);
    }
}

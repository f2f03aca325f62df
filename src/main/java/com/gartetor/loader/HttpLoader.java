package com.gartetor.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

import com.gartetor.util.FileDownloader;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

import java.util.List;

/**
 * Base of the loaders that request args' "url": a POST of the entity, or of the
 * "nameValuePairs" (a Serializable List of NameValuePair) when given, else a GET. Subclasses
 * parse the response text (null when the request failed). The result is kept and handed again
 * on restart.
 */
public abstract class HttpLoader<D> extends AsyncTaskLoader<D> {
    private Bundle args;
    private HttpEntity entity;
    private D result;

    protected HttpLoader(Context context, Bundle args, HttpEntity entity) {
        super(context);
        this.args = args;
        this.entity = entity;
    }

    protected abstract D parse(String rawData);

    @Override
    public D loadInBackground() {
        // args must not be null. A missing "url" skips the request, and parse receives null.
        String url = args.getString("url");
        List<NameValuePair> pairs = (List<NameValuePair>) args.getSerializable("nameValuePairs");
        String rawData;
        if (url == null) {
            rawData = null;
        } else if (entity != null) {
            rawData = FileDownloader.post(url, entity);
        } else if (pairs != null) {
            rawData = FileDownloader.post(url, pairs);
        } else {
            rawData = FileDownloader.getString(url);
        }
        // parse runs on the background thread and must accept null, which means no response.
        return parse(rawData);
    }

    @Override
    public void deliverResult(D data) {
        // Kept for re-delivery in onStartLoading; while stopped it is stored but not passed on.
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        // A null result from parse is never reused, so each start then loads again.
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
        // Cleared so the next start makes a new request.
        result = null;
    }
}

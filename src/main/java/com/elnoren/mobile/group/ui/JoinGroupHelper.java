/*
 * Joins a group by loading a URL that carries the user's uid and the group id. A DepDataLoader
 * runs the load on the LoaderManager the caller passes in. join calls onStart and restarts the
 * loader under a fixed id. When data arrives, it drops the loader and reports to the callback:
 * always onResult, then onJoinSuccess on result 1 or onJoinFailed with a message.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.Group;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils2;

/**
 * Sends the request to join a group through the caller's LoaderManager and reports the outcome
 * to a Callback.
 */
public class JoinGroupHelper {
    /**
     * A fixed id within the LoaderManager that is passed in; join destroys any other loader kept
     * there under the same id.
     */
    private static final int LOADER_JOIN_GROUP = 0x4A47;

    private Activity activity;
    private Group group;
    private LoaderManager loaderManager;
    private Callback callback;

    private JoinGroupHelper(Activity activity, Group group, LoaderManager loaderManager) {
        this.activity = activity;
        this.group = group;
        this.loaderManager = loaderManager;
    }

    /**
     * requestCode is kept in the signature for callers that open a picker for the result; the
     * join itself needs no screen.
     */
    public static JoinGroupHelper create(Activity activity, Group group, LoaderManager loaderManager,
            int requestCode) {
        return new JoinGroupHelper(activity, group, loaderManager);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * The callback is read when the load ends, so a callback set after join still gets the
     * outcome. Without one, the result is dropped.
     */
    public void join() {
        if (callback != null) {
            callback.onStart();
        }
        Bundle args = new Bundle();
        args.putString("url", ApiUrls.getJoinGroupUrl(ApiUrls.getUid(activity), group.getId()));
        // Destroying the loader first makes a repeated join send a new request instead of
        // returning the cached result.
        loaderManager.destroyLoader(LOADER_JOIN_GROUP);
        loaderManager.initLoader(LOADER_JOIN_GROUP, args, new LoaderManager.LoaderCallbacks<TData<String>>() {
            @Override
            public Loader<TData<String>> onCreateLoader(int id, Bundle bundle) {
                return new DepDataLoader<String>(activity, bundle, String.class, false);
            }

            @Override
            public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
                loaderManager.destroyLoader(LOADER_JOIN_GROUP);
                if (callback == null) {
                    return;
                }
                callback.onResult(data);
                if (data.getResult() == 1) {
                    callback.onJoinSuccess();
                } else {
                    // The error message wins when present; otherwise the plain message is used.
                    // For example, errorMsg "" and msg "full" give "full", and both null give "".
                    String msg = StringUtils2.isEmpty(data.getErrorMsg()) ? data.getMsg() : data.getErrorMsg();
                    callback.onJoinFailed(msg == null ? "" : msg);
                }
            }

            @Override
            public void onLoaderReset(Loader<TData<String>> loader) {
            }
        });
    }

    public interface Callback {
        void onStart();

        void onResult(TData<String> t);

        void onJoinSuccess();

        /** msg is the server's message, or "" when it gave none. */
        void onJoinFailed(String msg);

        void onCancel();
    }
}

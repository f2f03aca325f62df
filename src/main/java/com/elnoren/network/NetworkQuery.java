/*
 * Runs one background computation and delivers its outcome through a LiveData of SimpleResource.
 * execute schedules doInBackground on the RxJava io scheduler and posts the value or failure on
 * the main thread. Every call returns the same LiveData, so repeated executes push into one
 * stream.
 */
package com.elnoren.network;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import android.os.AsyncTask;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public abstract class NetworkQuery<Params, Result> {

    AsyncTask task;
    private final MediatorLiveData<SimpleResource<Result>> result = new MediatorLiveData<>();

    @MainThread
    protected void onPreExecute() {
    }

    /**
     * Overrides must keep using setValue on the main thread, where execute delivers results.
     */
    @MainThread
    protected void postResult(SimpleResource<Result> result) {
        this.result.setValue(result);
    }

    @MainThread
    protected void onPostExecute(Result data) {
    }

    @MainThread
    public final LiveData<SimpleResource<Result>> execute() {
        return execute(null);
    }

    @MainThread
    public final LiveData<SimpleResource<Result>> execute(Params params) {
        io.reactivex.Observable.<SimpleResource<Result>>create(e -> {
            e.onNext(doInBackground(params));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(data ->
                postResult(data), throwable -> {
            // An exception thrown by doInBackground arrives here and becomes an error with null
            // data and the exception's message.
            postResult(SimpleResource.error(throwable, throwable.getMessage(), null));
        });

        return result;
    }

    @NonNull
    protected abstract SimpleResource<Result> doInBackground(@Nullable Params params) throws Exception;
}

/*
 * Combines a local LiveData source and a network load into one LiveData of Resource2 states, read
 * through getResult(). The constructor starts at loading and waits for the first local value;
 * shouldFetchLocal then chooses between serving local data as success and going to the network. A
 * finished network response is either saved off the main thread and followed by a fresh local
 * load, or turned into an error that still carries local data. All LiveData wiring happens on the
 * main thread, so the constructor must run there.
 */
package com.elnoren.network;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public abstract class NetworkBoundResource<ResultType, RequestType> {
    private MediatorLiveData<Resource2<ResultType>> result = new MediatorLiveData<>();

    @MainThread
    public NetworkBoundResource() {
        result.setValue(Resource2.loading());
        LiveData<ResultType> localData = loadFromDb();
        result.addSource(localData, data -> {
            // Removing first is required because MediatorLiveData rejects adding the same source
            // again with a different observer.
            result.removeSource(localData);
            if (shouldFetchLocal(data)) {
                observeRemote(localData);
            } else {
                result.addSource(localData, v -> result.setValue(Resource2.success(v)));
            }
        });
    }

    private void observeRemote(LiveData<ResultType> localData) {
        result.addSource(localData, v -> result.setValue(Resource2.loading(v)));
        LiveData<Resource2<RequestType>> remoteData = loadFromNetwork();
        result.addSource(remoteData, apiResponse -> {
            // Loading or idle network states are ignored; only a finished response moves on.
            if (apiResponse.isSuccess() || apiResponse.isError()) {
                if (shouldFetch(apiResponse)) {
                    // Local values stop flowing here until saveAndRefresh adds a fresh loadFromDb
                    // source.
                    result.removeSource(localData);
                    saveAndRefresh(apiResponse);
                } else {
                    onFetchFailed();
                    result.removeSource(localData);
                    // From now on, each local value is re-emitted as an error carrying the
                    // response's code, error and message.
                    result.addSource(localData, data -> result.setValue(Resource2.error(apiResponse.code, apiResponse.error, apiResponse.message, data)));
                }
            }
        });
    }

    @MainThread
    private void saveAndRefresh(@NonNull Resource2<RequestType> apiResponse) {
        io.reactivex.Observable.create(e -> {
            saveCallResult(apiResponse.data);
            e.onNext(apiResponse);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(saved ->
                result.addSource(loadFromDb(), data -> result.setValue(Resource2.success(data))), throwable -> {
            result.addSource(loadFromDb(), data -> result.setValue(Resource2.error(throwable, throwable.getMessage(), data)));
        });
    }

    public final LiveData<Resource2<ResultType>> getResult() {
        return result;
    }

    @WorkerThread
    protected abstract void saveCallResult(@NonNull RequestType item);

    @MainThread
    protected abstract boolean shouldFetch(@NonNull Resource2<RequestType> apiResponse);

    @MainThread
    protected boolean shouldFetchLocal(@Nullable ResultType data) {
        return true;
    }

    @MainThread
    @NonNull
    protected abstract LiveData<ResultType> loadFromDb();

    @MainThread
    @NonNull
    protected abstract LiveData<Resource2<RequestType>> loadFromNetwork();

    @MainThread
    protected void onFetchFailed() {
    }
}

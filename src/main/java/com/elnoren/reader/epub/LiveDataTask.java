/*
 * Runs `compute` on the RxJava io scheduler and delivers its `Resource2` result to one
 * `MediatorLiveData` on the main thread. `load` stores the params, calls `onPrepare` (which by
 * default posts an empty success), then subscribes to the task, so each call runs `compute` again
 * and returns the same LiveData. A thrown exception becomes an error resource carrying its
 * message, followed by `onFinished`. `load` must run on the main thread, because `postResult`
 * calls `setValue`.
 */
package com.elnoren.reader.epub;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.elnoren.reader.util.CollectionUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public abstract class LiveDataTask<Params, Result> {

    private final MediatorLiveData<Resource2<Result>> liveResult = new MediatorLiveData<>();
    private Params params;

    @MainThread
    protected void postResult(Resource2<Result> result) {
        // A result that `CollectionUtils.isEqual` finds equal to the current value is not set
        // again, so observers are not notified twice for the same result.
        if (!CollectionUtils.isEqual(liveResult.getValue(), result)) {
            liveResult.setValue(result);
        }
    }

    /**
     * Built once when the object is created, but `params` is read only when the task is
     * subscribed, so each run uses the values from the latest `load` call.
     */
    private Observable<Resource2<Result>> task = Observable.create(new ObservableOnSubscribe<Resource2<Result>>() {
        @Override
        public void subscribe(ObservableEmitter<Resource2<Result>> emitter) throws Exception {
            Resource2<Result> result = compute(params);
            emitter.onNext(result);
            emitter.onComplete();
        }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    protected void onPrepare(Params params) {
        postResult(Resource2.success(null));
    }

    @WorkerThread
    @NonNull
    protected abstract Resource2<Result> compute(Params params);

    protected void onFinished() {

    }

    public final LiveData<Resource2<Result>> load(Params params) {
        this.params = params;
        onPrepare(params);
        task.subscribe(new Observer<Resource2<Result>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Resource2<Result> result) {
                deliver(result);
            }

            @Override
            public void onError(Throwable e) {
                postResult(Resource2.error(e.getMessage(), null));
                onFinished();
            }

            @Override
            public void onComplete() {
                onFinished();
            }

            private void deliver(Resource2<Result> result) {
                postResult(result);
            }
        });
        return liveResult;
    }

}

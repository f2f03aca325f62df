package com.gartetor.task;

import android.os.AsyncTask;

/**
 * AsyncTask that holds a TaskListener and starts on the shared thread pool.
 */
public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private TaskListener listener;

    public TaskListener getListener() {
        return listener;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    /**
     * Runs the task on the pool, so several tasks run side by side.
     */
    public void startTask(Params... params) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /** True once the task has run to its end (or was cancelled). */
    public boolean isFinished() {
        return getStatus() == Status.FINISHED || isCancelled();
    }
}

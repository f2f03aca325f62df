package com.gartetor.task;

import android.os.AsyncTask;

import java.util.Arrays;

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

    public void setTaskListener(TaskListener listener) {
        this.listener = listener;
    }

    /**
     * Runs the task on the pool, so several tasks run side by side. A raw subclass gets its String
     * arguments as the String[] it casts them to (FileDownloadTask), not as the Object[] that
     * varargs make for a raw type.
     */
    @SuppressWarnings("unchecked")
    public void startTask(Params... params) {
        // Only an Object[] whose elements are all Strings is converted. A typed array, one holding
        // a non-String, or an empty one passes through unchanged.
        if (params != null && params.getClass() == Object[].class && params.length > 0) {
            boolean strings = true;
            for (Object param : params) {
                strings &= param instanceof String;
            }
            if (strings) {
                // Without this, a subclass casting its Object[] params to String[] in
                // doInBackground would throw ClassCastException.
                params = (Params[]) Arrays.copyOf(params, params.length, String[].class);
            }
        }
        // Plain execute() runs tasks one after another on a single serial queue; the pool lets
        // them overlap.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public void start(Params... params) {
        startTask(params);
    }

    /** True once the task has run to its end (or was cancelled). */
    public boolean isFinished() {
        // A cancelled task counts as finished even while doInBackground is still running.
        return getStatus() == Status.FINISHED || isCancelled();
    }
}

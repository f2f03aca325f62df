package com.android.common.content;

import android.os.AsyncTask;

/**
 * A one-shot background job: execute runs onPreExecute on the calling (main) thread and, when it
 * returns true, doInBackground on a worker thread, then onPostExecute with its result on the main
 * thread. isRunning is true from the start of the work until onPostExecute returned.
 */
public abstract class AsyncLoader {

    /**
     * Volatile so that isRunning sees the latest value from any thread.
     */
    private volatile boolean running;

    protected boolean onPreExecute() {
        return true;
    }

    protected abstract Object doInBackground(Object... params);

    protected void onPostExecute(Object result) {
    }

    public boolean isRunning() {
        return running;
    }

    public void execute(final Object... params) {
        // False skips the work and leaves running as it was.
        if (!onPreExecute()) {
            return;
        }
        // Set before the task is queued; execute itself does not test it, so a second call starts
        // a second job.
        running = true;
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                return AsyncLoader.this.doInBackground(params);
            }

            @Override
            protected void onPostExecute(Object result) {
                try {
                    AsyncLoader.this.onPostExecute(result);
                } finally {
                    // In finally, so an exception from onPostExecute still clears running.
                    running = false;
                }
            }
        }.execute();
    }
}

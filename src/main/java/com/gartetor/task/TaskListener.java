package com.gartetor.task;

/**
 * Receives the stages of a background task.
 */
public interface TaskListener {

    void onPreExecute();

    /**
     * result is whatever the task produced; the receiver casts it to that type.
     */
    void onPostExecute(Object result);

    void onUpdateProgress(Object progress);
}

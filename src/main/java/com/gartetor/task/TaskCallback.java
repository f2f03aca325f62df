package com.gartetor.task;

/**
 * A TaskListener with empty stages, so callers override only the ones they need.
 */
public class TaskCallback implements TaskListener {

    /**
     * Every stage does nothing, so a subclass overrides only the stages it needs.
     */
    @Override
    public void onPreExecute() {
    }

    @Override
    public void onPostExecute(Object result) {
    }

    @Override
    public void onUpdateProgress(Object progress) {
    }
}

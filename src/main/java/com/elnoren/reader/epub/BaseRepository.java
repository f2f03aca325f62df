package com.elnoren.reader.epub;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps count of a repository's running load tasks and tells a listener each time the count
 * changes. Tasks are added and removed on the main thread.
 */
public abstract class BaseRepository {

    public interface Listener {
        void onUpdate(BaseRepository repository, int pendingCount);
    }

    /**
     * This list is not synchronized, which is why tasks are added and removed only on the main
     * thread.
     */
    private final List<LiveDataTask> tasks = new ArrayList<>();
    private Listener listener;

    /**
     * Only one listener is kept; setting another replaces it.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public int getPendingCount() {
        return tasks.size();
    }

    protected void addTask(LiveDataTask task) {
        tasks.add(task);
        notifyUpdate();
    }

    protected void removeTask(LiveDataTask task) {
        // The listener is notified even when the task was not in the list, with an unchanged
        // count.
        tasks.remove(task);
        notifyUpdate();
    }

    private void notifyUpdate() {
        if (listener != null) {
            listener.onUpdate(this, tasks.size());
        }
    }
}

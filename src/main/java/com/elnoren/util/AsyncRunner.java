package com.elnoren.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on a shared background pool.
 */
public class AsyncRunner {
    // Cached, so a task may wait on another task without blocking the pool.
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Only static methods, so there are no instances.
     */
    private AsyncRunner() {
    }

    public static void run(final Task task) {
        executor.execute(task::run);
    }

    /**
     * Runs the task in the background and waits for it; returns defaultValue if it fails.
     */
    public static <T> T runForResult(T defaultValue, final ResultTask<T> task) {
        try {
            // Blocks the caller until the task ends. Both a thrown exception and an interruption
            // give defaultValue.
            return executor.submit(task::compute).get();
        } catch (Exception e) {
            return defaultValue;
        }
    }
}

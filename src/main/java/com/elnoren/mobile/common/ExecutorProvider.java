package com.elnoren.mobile.common;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread pools for background work. Idle threads end after 30 s.
 */
public class ExecutorProvider {
    /**
     * 5 threads with an Integer.MAX_VALUE queue, so in practice tasks queue rather than get
     * discarded.
     */
    private static final Executor shared = newExecutor(5);

    /** The pool shared by screens for short background tasks. */
    public static Executor getExecutor() {
        return shared;
    }

    /** A pool of up to maxThreads threads with an unbounded queue. */
    public static Executor newExecutor(int maxThreads) {
        return newExecutor(maxThreads, maxThreads, Integer.MAX_VALUE);
    }

    public static Executor createExecutor(int core, int max, int queueSize) {
        return newExecutor(core, max, queueSize);
    }

    /**
     * A pool of core to max threads that queues up to queueSize tasks; when full, the oldest
     * queued task is dropped.
     */
    public static Executor newExecutor(int core, int max, int queueSize) {
        // Threads beyond core start only when the queue is full, so with an unbounded queue no
        // more than core run. A full bounded queue silently drops its oldest task. core above max
        // throws IllegalArgumentException.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(core, max, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(queueSize), new ThreadPoolExecutor.DiscardOldestPolicy());
        // Core threads also end after 30 s idle; this needs a keep-alive above zero.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}

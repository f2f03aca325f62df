package com.elnoren.util;

/**
 * Work for AsyncRunner.run.
 */
public interface Task {
    /**
     * Runs on an AsyncRunner pool thread, never on the caller's thread.
     */
    void run();
}

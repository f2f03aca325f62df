package com.elnoren.util;

/**
 * Work for AsyncRunner.runForResult that gives back a value.
 */
public interface ResultTask<T> {
    /**
     * Runs on a pool thread. Any exception makes runForResult return its default value.
     */
    T compute() throws Exception;
}

package com.elnoren.video.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The video module's one background thread (cache checks and decryption).
 */
public class VideoExecutor {
    /**
     * One thread, so tasks run one at a time in the order submitted.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}

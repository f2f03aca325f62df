package com.elnoren.download;

import android.content.Context;

/**
 * Callbacks of one FileDownloader download, on the main thread. id is the download's tag.
 */
public interface DownloadListener {

    /** Before the request is sent. */
    default void onPrepare(String id) {
    }

    /**
     * Only after the server answered 200 with a body. A failed request gets onError without
     * onStart.
     */
    void onStart(String id);

    void onPause(String id);

    /**
     * The rate is the average since the body started: bytes so far times 1000 over the elapsed
     * milliseconds.
     */
    default void onProgress(String id, long finishedLength, long totalLength, long bytesPerSecond) {
    }

    /** The same progress, total first. */
    default void onDownloadProgress(String id, long totalLength, long finishedLength, long bytesPerSecond) {
    }

    void onComplete(String id);

    /**
     * Any IOException or RuntimeException, a non-200 status included.
     */
    void onError(String id, Throwable e);

    default void onCancel(String id) {
    }

    /** After the download has ended, whatever the outcome. */
    void onRelease();

    /** Asked as data arrives; true stops the download as cancelled. */
    default boolean shouldInterceptDownload(String id, Context context, long downloadedSize, long total) {
        // Checked before each chunk is written; true drops that chunk.
        return false;
    }

    /** Asked as data arrives whether the network lets it go on; true stops the download as cancelled. */
    default boolean onCheckNetwork(String id, Context context, long downloadedSize, long total) {
        return false;
    }
}

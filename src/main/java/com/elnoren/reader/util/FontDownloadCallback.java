package com.elnoren.reader.util;

/**
 * Progress and outcome of a {@link BaseFontDownloader}; called on the main thread.
 */
public interface FontDownloadCallback {

    /** Percent done, 0 to 100. */
    void onProgress(int progress);

    /** The server refused the download (not HTTP 200). */
    void onFailure();

    /** The download broke off with an I/O error. */
    void onError();

    /**
     * Called after stopDownload. No other outcome call follows for that task.
     */
    void onCancel();

    /** The whole file is written. */
    void onComplete();
}

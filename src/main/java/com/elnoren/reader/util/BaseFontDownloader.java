/*
 * Runs a font download on an AsyncTask: doInBackground streams the url in params[0] into the font
 * directory as params[1].params[2], publishing percent progress when the length is known. The
 * result code is mapped on the main thread to onComplete, onFailure for a non-200 reply or onError
 * for an I/O exception; a cancelled task reports onCancel instead.
 */
package com.elnoren.reader.util;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.reader.AppStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a font file. Parameters: the download url, the font's object id and its suffix; the
 * file goes to {@link AppStorage#getFontDirectory} as objectId.suffix.
 */
public class BaseFontDownloader extends AsyncTask<String, Integer, Integer> {

    private static final int RESULT_COMPLETE = 0;
    private static final int RESULT_FAILURE = 1;
    private static final int RESULT_ERROR = 2;

    private final Context context;
    private final FontDownloadCallback callback;
    private volatile boolean stopped;

    public BaseFontDownloader(Context context, FontDownloadCallback callback) {
        // Only the application context is kept, so the task holds no reference to the caller's
        // activity.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    /** Stops the download after the current chunk and cancels the task. */
    public void stopDownload(boolean mayInterruptIfRunning) {
        // The flag ends the copy loop at the next chunk even when the thread is not interrupted;
        // cancel makes AsyncTask deliver the outcome to onCancelled rather than onPostExecute.
        stopped = true;
        cancel(mayInterruptIfRunning);
    }

    @Override
    protected Integer doInBackground(String... params) {
        File target = new File(AppStorage.getFontDirectory(context), params[1] + "." + params[2]);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return RESULT_FAILURE;
            }
            // getContentLength is -1 when unknown, in which case no progress is published; with
            // 40960 of 81920 bytes done it publishes 50.
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int read;
                // The stop flag is checked before each read, so a stop ends the loop and the
                // method still returns RESULT_COMPLETE.
                while (!stopped && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (total > 0) {
                        publishProgress((int) (done * 100 / total));
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            return RESULT_COMPLETE;
        } catch (IOException e) {
            return RESULT_ERROR;
        } finally {
            // The connection is disconnected on every path, including the early non-200 return.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        callback.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result == RESULT_COMPLETE) {
            callback.onComplete();
        } else if (result == RESULT_FAILURE) {
            callback.onFailure();
        } else {
            callback.onError();
        }
    }

    @Override
    protected void onCancelled(Integer result) {
        // Called after cancel in place of onPostExecute, whatever result doInBackground returned.
        callback.onCancel();
    }
}

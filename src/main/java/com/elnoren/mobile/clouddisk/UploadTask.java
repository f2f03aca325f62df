package com.elnoren.mobile.clouddisk;

import android.content.Context;

import com.gartetor.loader.Result;

import java.io.File;

/**
 * Uploads one file to the root folder ("0") of the user's cloud disk, the way
 * CloudFileUploadTask uploads into a chosen folder.
 */
public class UploadTask extends CloudFileUploadTask {

    public UploadTask(File file, Context ctx) {
        // "0" is the id of the root folder.
        super(file, "0", ctx);
    }

    /** Drops the callback and cancels the upload. */
    public void stopUpload() {
        onCancelled();
    }

    /** Reports through the callback of CloudFileUploadTask. */
    public void setUploadListener(final UploadListener listener) {
        // Replaces any earlier callback. listener is used without a null check, so it must not be
        // null.
        setCallback(new UploadCallback() {
            @Override
            public void onStart() {
                // onStart maps to onPreUpload. Progress passes through as (uploaded, total), and
                // the result passes through unchanged.
                listener.onPreUpload();
            }

            @Override
            public void onProgress(int uploadedNum, int totalNum) {
                listener.onProgress(uploadedNum, totalNum);
            }

            @Override
            public void onResult(Result result) {
                listener.onComplete(result);
            }
        });
    }

    public interface UploadListener {
        void onPreUpload();

        void onComplete(Result result);

        void onProgress(int progress, int max);
    }
}

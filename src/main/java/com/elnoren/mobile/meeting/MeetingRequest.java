package com.elnoren.mobile.meeting;

import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.ApiUrls;
import com.gartetor.util.FileDownloader;

/**
 * The meeting screens' HTTP requests: the URL is fetched on a worker thread (its literal host goes
 * through {@link ApiUrls#rehost}) and the answer is handed back on the main thread.
 */
public class MeetingRequest {

    public static void get(final String url, final RequestCallback callback) {
        // Bound to the main looper, so the callback runs on the main thread whichever thread calls
        // get.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String body = FileDownloader.getString(ApiUrls.rehost(url));
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null body is reported through onError with an empty message. No reason
                        // is passed on.
                        if (body != null) {
                            callback.onResponse(body);
                        } else {
                            callback.onError("");
                        }
                    }
                });
            }
        }).start();
    }
}

package com.elnoren.mobile.fanya.flower;

import android.content.Context;

import com.elnoren.mobile.ApiUrls;
import com.gartetor.util.FileDownloader;

/**
 * Asks the server to bring the user's course (fanya) flowers up to date (blocking; call off the
 * main thread).
 */
public class FanyaFlowerSync {

    private static FanyaFlowerSync instance;

    private final Context context;

    private FanyaFlowerSync(Context context) {
        // Keeps the application context, so the singleton never holds an activity alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized FanyaFlowerSync getInstance(Context context) {
        if (instance == null) {
            instance = new FanyaFlowerSync(context);
        }
        return instance;
    }

    public void sync() {
        // Runs the request on the calling thread and ignores the reply.
        FileDownloader.getString(ApiUrls.buildUrl("syncFanyaFlower", "uid", ApiUrls.getUid(context)));
    }
}

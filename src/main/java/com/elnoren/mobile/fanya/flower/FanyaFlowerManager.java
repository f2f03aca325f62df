package com.elnoren.mobile.fanya.flower;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.ApiUrls;
import com.gartetor.util.FileDownloader;

import org.json.JSONObject;

/**
 * Loads the signed-in user's flower configuration for the course (fanya) side.
 */
public class FanyaFlowerManager {

    private static FanyaFlowerManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized FanyaFlowerManager getInstance() {
        if (instance == null) {
            instance = new FanyaFlowerManager();
        }
        return instance;
    }

    /**
     * Loads the configuration in the background; the listener is called on the main thread.
     */
    public void loadConfig(Context context, final FlowerListener listener) {
        final String url = ApiUrls.buildUrl("getFanyaFlowerConfig", "uid", ApiUrls.getUid(context));
        new Thread() {
            @Override
            public void run() {
                int remain = -1;
                try {
                    String body = FileDownloader.getString(url);
                    JSONObject json = body == null ? null : new JSONObject(body);
                    if (json != null && json.optInt("result") == 1) {
                        remain = json.optInt("remainNum");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final int remainNum = remain;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (remainNum >= 0) {
                            listener.onLoaded(remainNum);
                        } else {
                            listener.onFailed();
                        }
                    }
                });
            }
        }.start();
    }

    public interface FlowerListener {
        void onLoaded(int remainNum);

        void onFailed();
    }
}

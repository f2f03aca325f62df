/*
 * Two separate paths reach the flower service. loadConfig runs a plain background thread, reads
 * remainNum from the JSON and posts the outcome to the main thread through handler; on success it
 * also records the user id in configUid, which isLoaded compares with the current user. load wraps
 * loadConfig for callers that only need to know whether something changed. loadUserFlowers goes
 * through the caller's LoaderManager under a fixed loader id, so its result reaches the callbacks
 * on the main thread.
 */
package com.elnoren.mobile.resource.flower;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.elnoren.mobile.ApiUrls;
import com.gartetor.common.JsonParser;
import com.gartetor.to.TDataList;
import com.gartetor.util.FileDownloader;

import org.json.JSONObject;

import java.util.List;

/**
 * Loads the flower service data: the signed-in user's flower configuration (how many flowers
 * are left to give) and the activity counts of a user.
 */
public class FlowerManager {

    /**
     * Every user-counts request uses this one id. Because restartLoader is called with it, a
     * running load is replaced, and only the latest loadUserFlowers call on a LoaderManager
     * reports back.
     */
    private static final int LOADER_USER_FLOWERS = 0x7F01;

    private static FlowerManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * This is written on the loader thread and read by isLoaded, hence volatile. It stays null
     * until the first successful config load and is not cleared by a later failure.
     */
    private volatile String configUid;

    public static synchronized FlowerManager getInstance() {
        if (instance == null) {
            instance = new FlowerManager();
        }
        return instance;
    }

    /**
     * True once the configuration of the signed-in user is loaded.
     */
    public boolean isLoaded(Context context) {
        String uid = ApiUrls.getUid(context);
        // After a user switch this is false again until loadConfig succeeds for the new uid. A
        // null uid, when no one is signed in, gives false.
        return uid != null && uid.equals(configUid);
    }

    /**
     * Loads the signed-in user's configuration in the background; the listener is called on the
     * main thread.
     */
    public void loadConfig(Context context, final FlowerListener listener) {
        final String uid = ApiUrls.getUid(context);
        final String url = ApiUrls.buildUrl(configPath(), "uid", uid);
        new Thread() {
            @Override
            public void run() {
                // The value -1 marks failure. A missing body, a result other than 1, or any
                // exception leaves it at -1, and the posted runnable then calls onFailed. An
                // answer with result 1 but no remainNum gives 0 through optInt, which counts as
                // loaded.
                int remain = -1;
                try {
                    String body = FileDownloader.getString(url);
                    JSONObject json = body == null ? null : new JSONObject(body);
                    if (json != null && json.optInt("result") == 1) {
                        remain = json.optInt("remainNum");
                        configUid = uid;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final int remainNum = remain;
                // The listener always runs on the main thread, after the network work has ended,
                // whether or not that work succeeded.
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

    /**
     * As loadConfig, telling what changed: code 2 once the configuration is loaded (the counts
     * shown may change), onFlowerCleared when none could be had.
     */
    public void load(Context context, final Callback callback) {
        loadConfig(context, new FlowerListener() {
            @Override
            public void onLoaded(int remainNum) {
                // The remaining count is dropped here; code 2 is the only code this path sends.
                callback.onFlowerChanged(2);
            }

            @Override
            public void onFailed() {
                callback.onFlowerCleared();
            }
        });
    }

    /**
     * The server path of the configuration (the course side has its own).
     */
    protected String configPath() {
        return "getFlowerConfig";
    }

    /**
     * Loads the counts of the user (uid, puid) as seen by loginUid, through the given loader
     * manager.
     */
    public void loadUserFlowers(final Context context, LoaderManager loaderManager, String loginUid,
                                String uid, String puid, final FlowerCallback callback) {
        final String url = ApiUrls.buildUrl("getUserFlowers", "uid", loginUid, "touid", uid, "topuid", puid);
        loaderManager.restartLoader(LOADER_USER_FLOWERS, null, new LoaderManager.LoaderCallbacks<TDataList<UserFlower>>() {
            @NonNull
            @Override
            public Loader<TDataList<UserFlower>> onCreateLoader(int id, Bundle args) {
                return new AsyncTaskLoader<TDataList<UserFlower>>(context) {
                    @Override
                    protected void onStartLoading() {
                        // An AsyncTaskLoader does not fetch on its own, so every start of this
                        // loader fetches afresh.
                        forceLoad();
                    }

                    @Override
                    public TDataList<UserFlower> loadInBackground() {
                        String body = FileDownloader.getString(url);
                        return body == null ? null : JsonParser.getInstance().<TDataList<UserFlower>>fromJson(body,
                                TDataList.getType(UserFlower.class));
                    }
                };
            }

            @Override
            public void onLoadFinished(@NonNull Loader<TDataList<UserFlower>> loader, TDataList<UserFlower> data) {
                if (data != null && data.getResult() == 1 && data.getData() != null) {
                    callback.onLoaded(data.getData().getList());
                } else {
                    // A null message means nothing usable came back. Otherwise the server's own
                    // message is passed on.
                    callback.onError(data == null ? null : data.getErrorMsg());
                }
            }

            @Override
            public void onLoaderReset(@NonNull Loader<TDataList<UserFlower>> loader) {
            }
        });
    }

    public interface Callback {
        void onFlowerChanged(int code);

        void onFlowerCleared();
    }

    public interface FlowerListener {
        void onLoaded(int remainNum);

        void onFailed();
    }

    public interface FlowerCallback {
        void onLoaded(List<UserFlower> userFlowerList);

        void onError(String errorMsg);
    }
}

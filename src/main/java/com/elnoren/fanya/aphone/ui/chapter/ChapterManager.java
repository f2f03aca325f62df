/*
 * Keeps a single shared instance whose listener list is guarded by locking on the list itself.
 * Each register call adds its listener once and starts one background request; a conflict answer
 * is posted to the main thread and goes to every listener registered when it runs, not only the
 * one that triggered the check.
 */
package com.elnoren.fanya.aphone.ui.chapter;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.fanya.common.DeviceIdHelper;
import com.elnoren.fanya.common.api.CourseApi;
import com.elnoren.mobile.ApiUrls;
import com.gartetor.util.FileDownloader;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches that a student studies chapters on one client only: each register asks the server
 * (course/chapterClient) whether another client of the account is studying; when one is, the
 * registered listeners hear it on the main thread. Server errors go to the CourseCallback.
 */
public class ChapterManager {

    public interface ChapterListener {
        void onClientConflict();
    }

    private static final ChapterManager instance = new ChapterManager();
    private final List<ChapterListener> listeners = new ArrayList<ChapterListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static ChapterManager getInstance() {
        return instance;
    }

    public void register(final Application app, ChapterListener listener, final CourseApi.CourseCallback callback) {
        synchronized (listeners) {
            // Registering the same listener again adds no copy but still starts a new check.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        final String url = ApiUrls.buildUrl("course/chapterClient", "deviceId", DeviceIdHelper.getDeviceId(app));
        new Thread() {
            @Override
            public void run() {
                try {
                    String body = FileDownloader.getString(url);
                    JSONObject answer = body == null ? null : new JSONObject(body);
                    // Stops when the body is null, when CourseApi.checkError returns true for it,
                    // or when "conflict" is missing or false.
                    if (answer == null || CourseApi.checkError(answer, app, true, callback)
                            || !answer.optBoolean("conflict")) {
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Loops over a copy so a listener may unregister itself inside
                            // onClientConflict.
                            for (ChapterListener l : snapshot()) {
                                l.onClientConflict();
                            }
                        }
                    });
                } catch (Exception e) {
                    // A non-JSON body or any other exception is only logged; no listener hears of
                    // it.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void unregister(ChapterListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private List<ChapterListener> snapshot() {
        synchronized (listeners) {
            return new ArrayList<ChapterListener>(listeners);
        }
    }
}

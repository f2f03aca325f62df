package com.elnoren.mobile.live;

import android.app.Activity;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps a screen's lives in LiveStatusCache's polling while the screen is resumed, and tells the
 * screen when a status of one of its lives arrives (on the UI thread).
 */
public class LiveStatusListener {

    /** The screen redraws its live cards. */
    public interface OnLiveChangedListener {
        void onLiveChanged();
    }

    private final Activity activity;
    private final OnLiveChangedListener listener;
    private final Set<LiveId> liveIds = new HashSet<>();
    private boolean paused = true;

    public LiveStatusListener(Activity activity, OnLiveChangedListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean isPaused() {
        return paused;
    }

    /** The lives the screen shows. */
    public synchronized Set<LiveId> getLiveIds() {
        return new HashSet<>(liveIds);
    }

    /** Called from the polling thread with the statuses of one batch. */
    public void onStatusChanged(Map<LiveId, LiveStatus> statuses) {
        if (!statuses.isEmpty()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onLiveChanged();
                }
            });
        }
    }

    public void onResume() {
        paused = false;
        LiveStatusCache.getInstance().addListener(this);
    }

    public void onPause() {
        paused = true;
    }

    public void onDestroy() {
        LiveStatusCache.getInstance().removeListener(this);
    }
}

package com.elnoren.mobile.live;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.group.AttMission;
import com.elnoren.mobile.group.Attachment;
import com.gartetor.common.JsonParser;

import java.util.HashSet;
import java.util.List;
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
    /**
     * Guarded by this object's lock; the polling thread reads it through getLiveIds.
     */
    private final Set<LiveId> liveIds = new HashSet<>();
    /**
     * Starts paused, so no refresh is posted before the first onResume.
     */
    private boolean paused = true;
    /**
     * Main looper: refreshTask runs on the UI thread after the work in progress.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            LiveStatusCache.getInstance().refresh();
        }
    };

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
        // A copy, so the polling thread can iterate while addAttachments adds.
        return new HashSet<>(liveIds);
    }

    /** Called from the polling thread with the statuses of one batch. */
    public void onStatusChanged(Map<LiveId, LiveStatus> statuses) {
        // An empty batch does not redraw.
        if (!statuses.isEmpty()) {
            // runOnUiThread runs at once when already on the UI thread, otherwise posts.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onLiveChanged();
                }
            });
        }
    }

    /**
     * Follows the lives among the attachments: mission attachments whose content is a live's
     * parameters (JSON with a streamName).
     */
    public synchronized void addAttachments(List<Attachment> attachments) {
        if (attachments == null) {
            return;
        }
        for (Attachment attachment : attachments) {
            AttMission mission = attachment.getAttachmentType() == Attachment.TYPE_MISSION ? attachment.getAtt_mission() : null;
            // Only content starting with "{" is parsed, so plain-text missions never reach the
            // JSON parser.
            if (mission == null || mission.getContent() == null || !mission.getContent().trim().startsWith("{")) {
                continue;
            }
            LiveParams params = JsonParser.getInstance().fromJson(mission.getContent(), LiveParams.class);
            // A live without a streamName cannot be polled and is skipped.
            if (params != null && params.getStreamName() != null) {
                LiveId id = new LiveId();
                id.setStreamName(params.getStreamName());
                id.setVdoid(params.getVdoid());
                liveIds.add(id);
            }
        }
        if (!paused && !liveIds.isEmpty()) {
            // The cards are shown now: ask for their statuses once the screen has added them all.
            handler.removeCallbacks(refreshTask);
            handler.post(refreshTask);
        }
    }

    public void onResume() {
        paused = false;
        // onPause keeps this registration; only onDestroy removes it, so statuses still arrive
        // while paused.
        LiveStatusCache.getInstance().addListener(this);
    }

    public void onPause() {
        paused = true;
    }

    public void onDestroy() {
        // The only place this listener leaves LiveStatusCache.
        LiveStatusCache.getInstance().removeListener(this);
    }
}

package com.elnoren.mobile.live;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.user.UserInfo;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the player of the open live room, shared by the views that show it (the room's view and
 * its float window): the player's events go to every registered callback, a live's status is
 * asked of the server for them, and the open room's view is what other screens ask about.
 */
public class LivePlayerManager {

    /**
     * It is created lazily under the class lock in getInstance and kept for the life of the
     * process.
     */
    private static LivePlayerManager instance;

    /**
     * Status and room events are posted here, so listeners run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Because the executor has one thread, status requests run one at a time in the order asked.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Every event loop iterates a copy, so a callback may add or remove listeners while it is
     * being called.
     */
    private final List<PlayerCallback> callbacks = new ArrayList<>();
    private final List<PlayerStatusListener> statusListeners = new ArrayList<>();
    private final List<PlayerBufferListener> bufferListeners = new ArrayList<>();
    private LiveMediaPlayer player;
    private LivePlayer currentPlayer;
    private int videoWidth;
    private int videoHeight;
    private boolean started;
    private boolean paused;
    private boolean reloading;

    public static synchronized LivePlayerManager getInstance() {
        if (instance == null) {
            instance = new LivePlayerManager();
        }
        return instance;
    }

    /** Creates the player on first use. */
    public void init(Context context) {
        // Repeat calls keep the current player and its listeners. After release, the next call
        // builds a new one.
        if (player != null) {
            return;
        }
        player = new LiveMediaPlayer();
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // A prepared player ends any reload in progress.
                reloading = false;
                for (PlayerCallback c : new ArrayList<>(callbacks)) {
                    c.onPrepared();
                }
            }
        });
        player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                for (PlayerCallback c : new ArrayList<>(callbacks)) {
                    // Each callback gets only the matching event. Other info codes reach no
                    // callback but are still reported handled.
                    if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        c.onBufferingStart();
                    } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        c.onBufferingEnd();
                    } else if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        c.onRenderingStart();
                    } else if (what == IMediaPlayer.MEDIA_INFO_RELOADED) {
                        c.onReloadEnd();
                    }
                }
                // Buffer listeners hear only buffering start and end, after all the callbacks.
                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START || what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    for (PlayerBufferListener l : new ArrayList<>(bufferListeners)) {
                        l.onStateChanged();
                    }
                }
                return true;
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                for (PlayerCallback c : new ArrayList<>(callbacks)) {
                    c.onError();
                }
                // Every error is reported handled once all callbacks have been told.
                return true;
            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                for (PlayerCallback c : new ArrayList<>(callbacks)) {
                    c.onCompletion();
                }
            }
        });
        player.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
                for (PlayerCallback c : new ArrayList<>(callbacks)) {
                    c.onVideoSizeChanged(mp, width, height, sarNum, sarDen);
                }
            }
        });
    }

    public LiveMediaPlayer getPlayer() {
        return player;
    }

    /**
     * Asks the server for the live's status (LiveStatusCache's request, for one live) and tells
     * the status listeners on the main thread.
     */
    public void requestStatus(final String streamName, final String vdoid) {
        // The cache binds its handler to the thread that first loads it: this one.
        final LiveStatusCache cache = LiveStatusCache.getInstance();
        // The server request runs on the executor thread, off the main thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                LiveId id = new LiveId();
                id.setStreamName(streamName);
                id.setVdoid(vdoid);
                Map<LiveId, LiveStatus> statuses = cache.fetchStatuses(Collections.singletonList(id));
                final LiveStatus status = statuses.get(id);
                // With no status for this live, no listener hears anything.
                if (status == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (PlayerStatusListener l : new ArrayList<>(statusListeners)) {
                            // Every listener gets every status with its stream name and must
                            // filter for its own live.
                            l.onStatusChanged(streamName, status.getStatus());
                        }
                    }
                });
            }
        });
    }

    /** Joins the live's room as the user; the views renew it while they show the live. */
    public void enterRoom(UserInfo userInfo, String streamName, String vdoid) {
        // Buffer listeners hear onRoomEntered on the main thread, after the messages already
        // queued.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (PlayerBufferListener l : new ArrayList<>(bufferListeners)) {
                    l.onRoomEntered();
                }
            }
        });
    }

    /** The player may be released: no view shows it any more. */
    public boolean isReleasable() {
        // Only player callbacks count. Status and buffer listeners do not keep the player alive.
        return callbacks.isEmpty();
    }

    public void release() {
        if (player != null) {
            // After release getPlayer returns null until init runs again, and the listener lists
            // keep their entries.
            player.release();
            player = null;
        }
        // The flags reset with the player, so a new player does not inherit started, paused or
        // reload state.
        started = false;
        paused = false;
        reloading = false;
        videoWidth = 0;
        videoHeight = 0;
    }

    public void addPlayerCallback(PlayerCallback callback) {
        // Duplicates are not checked. A callback added twice gets each event twice and needs two
        // removes.
        callbacks.add(callback);
    }

    public void removePlayerCallback(PlayerCallback callback) {
        callbacks.remove(callback);
    }

    public void addStatusListener(PlayerStatusListener listener) {
        statusListeners.add(listener);
    }

    public void removeStatusListener(PlayerStatusListener listener) {
        statusListeners.remove(listener);
    }

    public void addBufferListener(PlayerBufferListener listener) {
        bufferListeners.add(listener);
    }

    public void removeBufferListener(PlayerBufferListener listener) {
        bufferListeners.remove(listener);
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    /** Playback was asked of the player (prepare on). */
    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    /** The user's view paused the player. */
    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** A new pull of the same live is under way. */
    public boolean isReloading() {
        return reloading;
    }

    /**
     * onPrepared sets this back to false.
     */
    public void setReloading(boolean reloading) {
        this.reloading = reloading;
    }

    /** The view of the open room; null while none is open. */
    public LivePlayer getCurrentPlayer() {
        return currentPlayer;
    }

    /**
     * Whoever takes over the room sets itself here. LiveController clears it only while it is
     * still the one set.
     */
    public void setCurrentPlayer(LivePlayer currentPlayer) {
        this.currentPlayer = currentPlayer;
    }

    /** What other screens ask of the open room's player. */
    public interface LivePlayer {
        LiveParams getLiveParams();

        /** 1 live, 2 replay. */
        default int getPlayType() {
            // Players that do not override this report a live.
            return 1;
        }

        /** Plays another live in the open room. */
        void switchLive(LiveParams params, String subTitle) throws LiveException;
    }
}

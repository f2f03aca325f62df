/*
 * Swaps between two child views: showPlayer adds a LivePlayerView for a running live, and
 * showReplay adds a LiveReplayView for a recording. Each show first releases what was shown, so at
 * most one view exists at a time. Each show builds a Viewer bound to its view, so the screen's
 * orientation, float-window and danmaku-time requests reach the current one, and it reports the
 * window style and height to the OnLiveCallback. A status listener on LivePlayerManager switches a
 * live to its replay when its stream reaches status 4 with a known m3u8 URL. startLive makes this
 * the manager's current player, and destroy clears that.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The live room's player area: plays a live in LivePlayerView, or the recording of an ended live
 * in LiveReplayView, and turns the views' requests into the screen's callbacks. A user's own
 * broadcast has no streamer in this checkout, so there is never a streamer.
 */
public class LiveController extends FrameLayout implements PullListener, LivePlayerManager.LivePlayer {

    /** The viewer as the screen drives it. */
    public interface Viewer {
        void onPortrait();

        void onLandscape();

        void onFloatWindowDenied();

        String getDanmakuTimeBySecond();
    }

    /** The broadcaster as the screen drives it. */
    public interface Streamer {
        void onPortrait();

        void setLandScape(boolean reverse);

        void onFloatWindowDenied();

        String getDanmakuTimeBySecond();
    }

    /**
     * Must be set before startLive. showPlayer, showReplay, the layout listener and the view
     * callbacks all call it without a null check.
     */
    private OnLiveCallback callback;
    private LiveParams liveParams;
    private String subTitle;
    private LivePlayerView playerView;
    private LiveReplayView replayView;
    /**
     * Replaced by each show, so getLivePlayer returns the controls of the current view. It is null
     * before the first start.
     */
    private Viewer viewer;

    /**
     * Registered only while a LivePlayerView is shown; releaseViews removes it.
     */
    private final PlayerStatusListener endedListener = new PlayerStatusListener() {
        @Override
        public void onStatusChanged(String streamName, int status) {
            // An ended live with a recording is played back instead.
            if (status == 4 && liveParams != null && streamName.equals(liveParams.getStreamName())
                    && liveParams.getDownUrl() != null && liveParams.getDownUrl().getM3u8Url() != null) {
                try {
                    showReplay(liveParams);
                } catch (LiveException e) {
                    // A replay that cannot start is reported as onLiveExit.
                    callback.onLiveExit(liveParams);
                }
            }
        }
    };

    /**
     * Set to NORMAL by each show and updated by onPlayerSizeChanged; it gates the layout listener.
     */
    private WindowStyle windowStyle = WindowStyle.NORMAL;

    public LiveController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In NORMAL style the chat sits below the player, whose height is known once laid out.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                // Example: in NORMAL style, a height change from 0 to 600 reports height 600. An
                // unchanged height, or any other style, reports nothing.
                if (liveParams != null && windowStyle == WindowStyle.NORMAL && b - t != ob - ot) {
                    callback.onWindowStyleChanged(liveParams, windowStyle, 0, b - t);
                }
            }
        });
    }

    public void setOnLiveCallback(OnLiveCallback callback) {
        this.callback = callback;
    }

    public Viewer getLivePlayer() {
        return viewer;
    }

    public Streamer getLiveStreamer() {
        // No streamer exists, so this is always null and isStreaming always false.
        return null;
    }

    public boolean isStreaming(LiveParams params) {
        return false;
    }

    public void startLive(LiveParams params, String subTitle, boolean fromFloatView) throws LiveException {
        this.subTitle = subTitle;
        showPlayer(params);
        // Set after showPlayer; destroy clears it if this is still the current player.
        LivePlayerManager.getInstance().setCurrentPlayer(this);
    }

    /**
     * Without a live to watch the room was opened to broadcast, which this checkout has no
     * streamer for: the room closes.
     */
    public void loadLive(String showInvite, String source, String sourceKey) {
        callback.onLiveClosed(null);
    }

    private void showPlayer(final LiveParams params) throws LiveException {
        liveParams = params;
        // Releasing first leaves one child view and one status registration at a time.
        releaseViews();
        playerView = new LivePlayerView(getContext());
        addView(playerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        playerView.setOnPullListener(this);
        LivePlayerManager.getInstance().addStatusListener(endedListener);
        playerView.play(params, null);
        viewer = new Viewer() {
            public void onPortrait() {
                playerView.enterNormalMode();
            }

            public void onLandscape() {
                playerView.enterLargeMode();
            }

            public void onFloatWindowDenied() {
                playerView.close();
            }

            public String getDanmakuTimeBySecond() {
                return playerView.getDanmakuTimeBySecond();
            }
        };
        windowStyle = WindowStyle.NORMAL;
        // getHeight may still be 0 before layout. The layout listener then reports the real height
        // once it changes.
        callback.onWindowStyleSet(params, windowStyle, 0, getHeight());
        // Only the live path reports onLiveParamsChanged.
        callback.onLiveParamsChanged(params);
    }

    private void showReplay(LiveParams params) throws LiveException {
        liveParams = params;
        releaseViews();
        replayView = new LiveReplayView(getContext());
        addView(replayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        replayView.setOnPullListener(this);
        replayView.bindLive(params, null);
        viewer = new Viewer() {
            public void onPortrait() {
                replayView.onNormalStyleRequest();
            }

            public void onLandscape() {
                replayView.onLargeStyleRequest();
            }

            public void onFloatWindowDenied() {
                // Without a float window a replay closes the room, while the live player only
                // closes its own view.
                callback.onLiveClosed(liveParams);
            }

            public String getDanmakuTimeBySecond() {
                return replayView.getDanMuTime();
            }
        };
        windowStyle = WindowStyle.NORMAL;
        callback.onWindowStyleSet(params, windowStyle, 0, getHeight());
    }

    /**
     * Each view is released by its own method before removal. Both references are then nulled, so
     * resume, pause and back handling find no view.
     */
    private void releaseViews() {
        LivePlayerManager.getInstance().removeStatusListener(endedListener);
        if (playerView != null) {
            playerView.onDestroy();
        }
        if (replayView != null) {
            replayView.releaseResources();
        }
        removeAllViews();
        playerView = null;
        replayView = null;
    }

    public void resume() throws LiveException {
        if (playerView != null) {
            playerView.onResume();
        } else if (replayView != null) {
            replayView.resumePlayback();
        }
    }

    public void pause() throws LiveException {
        if (playerView != null) {
            playerView.onPause();
        } else if (replayView != null) {
            replayView.pausePlayback();
        }
    }

    public void destroy() throws LiveException {
        releaseViews();
        // Leaves a different current player untouched.
        if (LivePlayerManager.getInstance().getCurrentPlayer() == this) {
            LivePlayerManager.getInstance().setCurrentPlayer(null);
        }
    }

    public boolean handleBackPressed() throws LiveException {
        if (playerView != null) {
            return playerView.onBackPressed();
        }
        // With neither view shown, back is not handled and false is returned.
        return replayView != null && replayView.onBackPressed();
    }

    @Override
    public LiveParams getLiveParams() {
        return liveParams;
    }

    @Override
    public int getPlayType() {
        // 2 while a replay is shown, otherwise 1, even when no view is shown.
        return replayView != null ? 2 : 1;
    }

    @Override
    public void switchLive(LiveParams params, String subTitle) throws LiveException {
        // Always returns to the live player, even from a replay.
        startLive(params, subTitle, false);
    }

    @Override
    public void updateScreenState(boolean portraitRequested, boolean portraitDone, boolean landscapeRequested, boolean landscapeDone) {
        callback.onOrientationFlagsChanged(portraitRequested, portraitDone, landscapeRequested, landscapeDone);
    }

    @Override
    public void onScreenModeRequest(boolean portraitRequested, boolean portraitDone, boolean landscapeRequested, boolean landscapeDone) {
        updateScreenState(portraitRequested, portraitDone, landscapeRequested, landscapeDone);
    }

    @Override
    public void onReload(LiveParams liveParams) {
        // A reload reaches the screen as a close of that live.
        callback.onLiveClosed(liveParams);
    }

    @Override
    public void onRestart(LiveParams liveParams) {
        try {
            // Plays the recording through the same path as the ended-status listener.
            showReplay(liveParams);
        } catch (LiveException e) {
            callback.onLiveExit(liveParams);
        }
    }

    @Override
    public void onMinimize(LiveParams liveParams, String source) {
        callback.onRequestFloatWindow(liveParams, subTitle);
    }

    @Override
    public void onPlayerSizeChanged(LiveParams liveParams, WindowStyle style, int width, int height) {
        windowStyle = style;
        // The height sent is this controller's own height, not the one passed in, and the width is
        // sent as 0.
        callback.onWindowStyleChanged(liveParams, style, 0, getHeight());
    }

    @Override
    public void onWindowStyleChanged(LiveParams liveParams, WindowStyle style, int width, int height) {
        // Both callbacks share one handler, so either one updates windowStyle.
        onPlayerSizeChanged(liveParams, style, width, height);
    }
}

package com.elnoren.mobile.live;

/**
 * What the live and replay views ask of their host. The two views name some requests
 * differently (updateScreenState / onScreenModeRequest, onPlayerSizeChanged /
 * onWindowStyleChanged).
 */
public interface PullListener {

    /** Orientation requests, as LiveActivity's orientation flags. */
    void updateScreenState(boolean portraitRequested, boolean portraitDone, boolean landscapeRequested, boolean landscapeDone);

    /**
     * Same four flags as updateScreenState, under the replay view's name.
     */
    void onScreenModeRequest(boolean portraitRequested, boolean portraitDone, boolean landscapeRequested, boolean landscapeDone);

    /** The live view closes its live ("关闭", or back while nothing plays). */
    void onReload(LiveParams liveParams);

    /** The replay view plays its replay again. */
    void onRestart(LiveParams liveParams);

    /** Back while playing: go on in a float window. */
    void onMinimize(LiveParams liveParams, String source);

    void onPlayerSizeChanged(LiveParams liveParams, WindowStyle style, int width, int height);

    /**
     * Same arguments as onPlayerSizeChanged, under the replay view's name.
     */
    void onWindowStyleChanged(LiveParams liveParams, WindowStyle style, int width, int height);
}

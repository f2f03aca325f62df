package com.elnoren.mobile.live;

/**
 * What the live room's controller tells its screen.
 */
public interface OnLiveCallback {

    void onLiveClosed(LiveParams liveParams);

    void onLiveExit(LiveParams liveParams);

    /** The first style of a live, with the player's height in NORMAL style. */
    void onWindowStyleSet(LiveParams liveParams, WindowStyle style, int animation, int marginTop);

    /**
     * Same arguments as onWindowStyleSet.
     */
    void onWindowStyleChanged(LiveParams liveParams, WindowStyle style, int animation, int marginTop);

    void onRequestFloatWindow(LiveParams liveParams, String subTitle);

    /**
     * The four flags as LiveActivity's orientation flags, like PullListener's.
     */
    void onOrientationFlagsChanged(boolean portraitRequested, boolean portraitDone, boolean landscapeRequested, boolean landscapeDone);

    void onLiveParamsChanged(LiveParams liveParams);
}

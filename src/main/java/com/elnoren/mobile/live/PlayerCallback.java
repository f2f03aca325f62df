package com.elnoren.mobile.live;

import com.ksyun.media.player.IMediaPlayer;

/**
 * Events of the shared live player. The live view and the replay view each take the events they
 * show.
 */
public interface PlayerCallback {

    /**
     * Every event defaults to nothing; an implementor overrides only the events it shows, as
     * LiveService does with onPrepared.
     */
    default void onPrepared() {
    }

    default void onError() {
    }

    default void onCompletion() {
    }

    default void onBufferingStart() {
    }

    default void onBufferingEnd() {
    }

    default void onRenderingStart() {
    }

    /** The player stopped for a new pull of the same live. */
    default void onReset() {
    }

    default void onReconnect() {
    }

    /** A reload of the source began. */
    default void onReload() {
    }

    /** A reload of the source is playing. */
    default void onReloadEnd() {
    }

    /**
     * Video size in pixels, with the sample aspect ratio as sarNum/sarDen, e.g. 1/1 for square
     * pixels.
     */
    default void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
    }
}

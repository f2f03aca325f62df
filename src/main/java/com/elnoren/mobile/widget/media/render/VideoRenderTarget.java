package com.elnoren.mobile.widget.media.render;

import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * A surface a render view offers: the view it belongs to, and binding a player to it.
 */
public interface VideoRenderTarget {

    View getRenderView();

    /**
     * Hands this target's surface to the player, so its video draws into getRenderView().
     */
    void bindToMediaPlayer(IMediaPlayer player);
}

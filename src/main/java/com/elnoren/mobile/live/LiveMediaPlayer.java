package com.elnoren.mobile.live;

import com.ksyun.media.player.KSYMediaPlayer;

/**
 * The live player the app shares (LivePlayerManager.getPlayer()): the KSY player, which also
 * answers for the open live room (its LiveParams, switching it to another live).
 */
public class LiveMediaPlayer extends KSYMediaPlayer {

    public LiveParams getLiveParams() {
        LivePlayerManager.LivePlayer room = LivePlayerManager.getInstance().getCurrentPlayer();
        // Returns null while no room is open.
        return room == null ? null : room.getLiveParams();
    }

    /** Plays another live in the open room. */
    public void switchLive(LiveParams params, String subTitle) throws LiveException {
        LivePlayerManager.LivePlayer room = LivePlayerManager.getInstance().getCurrentPlayer();
        // With no room open, the switch is dropped without an error.
        if (room != null) {
            room.switchLive(params, subTitle);
        }
    }

    public void play(LiveParams params, String subTitle) throws LiveException {
        // This does not drive the media player itself; it asks the open room to switch.
        switchLive(params, subTitle);
    }
}

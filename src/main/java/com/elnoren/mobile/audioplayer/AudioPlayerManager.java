package com.elnoren.mobile.audioplayer;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * The one audio player of the app (audio played from web pages and resources).
 */
public class AudioPlayerManager {

    private static AudioPlayerManager instance;

    private MediaPlayer player;

    public static synchronized AudioPlayerManager getInstance() {
        if (instance == null) {
            instance = new AudioPlayerManager();
        }
        return instance;
    }

    public void stop() {
        // Stopping keeps the player; release frees it.
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

    /** Stops and frees the player, e.g. on logout. */
    public void release(Context context) {
        // After this, player is null and stop does nothing.
        if (player != null) {
            player.release();
            player = null;
        }
    }
}

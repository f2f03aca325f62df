package com.elnoren.mobile.chat.manager;

import android.content.Context;

import com.elnoren.mobile.audioplayer.AudioPlayerManager;
import com.ndk.cxim.CXIMManager;

/**
 * The chat side of a screen that shows messages with voice and audio parts: audio plays only
 * while its screen is in front, so leaving or closing the screen stops the app's audio player.
 */
public class ChatManager {

    private static ChatManager instance;

    private final Context context;

    private ChatManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ChatManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChatManager(context);
        }
        return instance;
    }

    /** The IM of the live chat rooms. */
    public CXIMManager getImManager() {
        return CXIMManager.getInstance();
    }

    public void prepare() {
        // Nothing to set up ahead: the audio player is made when a voice part is first played.
    }

    public void onResume() {
        // Nothing to restart: stopped audio plays again when tapped.
    }

    public void onPause() {
        AudioPlayerManager.getInstance().stop();
    }

    public void onDestroy() {
        AudioPlayerManager.getInstance().release(context);
    }
}

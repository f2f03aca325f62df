// Stand-in for the CC (bokecc) live-class SDK, which can't be had: only the members the app calls.
package com.bokecc.sdk.mobile.live.replay;

import android.view.Surface;

import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.widget.DocView;

import java.util.TreeSet;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays a downloaded recording from its file. The file holds the video only, so its chat is
 * empty.
 */
public class DWLiveLocalReplay {

    private static final DWLiveLocalReplay INSTANCE = new DWLiveLocalReplay();

    private DWLiveReplayListener listener;
    private IjkMediaPlayer player;
    private String filePath;

    public static DWLiveLocalReplay getInstance() {
        return INSTANCE;
    }

    public void setReplayParams(DWLiveReplayListener listener, IjkMediaPlayer player, DocView docView, String filePath) {
        this.listener = listener;
        this.player = player;
        this.filePath = filePath;
    }

    public void start(Surface surface) {
        DWLiveReplay.play(player, surface, filePath, listener);
        listener.onChatMessage(new TreeSet<ReplayChatMsg>());
    }

    public void setSpeed(float speed) {
        player.setSpeed(speed);
    }

    public void stop() {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

    public void onDestroy() {
        listener = null;
        player = null;
    }
}

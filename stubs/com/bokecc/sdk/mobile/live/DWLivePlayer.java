// Stand-in for the CC (bokecc) live-class SDK, which can't be had: only the members the app calls.
package com.bokecc.sdk.mobile.live;

import android.content.Context;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The player DWLive plays a room's stream with.
 */
public class DWLivePlayer extends IjkMediaPlayer {

    public DWLivePlayer(Context context) {
    }
}

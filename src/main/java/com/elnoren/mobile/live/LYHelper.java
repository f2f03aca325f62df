package com.elnoren.mobile.live;

import android.content.Context;

/**
 * The live state as the task board asks it: whether a live broadcast is running (in front or as
 * the floating window) and its play type (1: the user's own broadcast).
 */
public class LYHelper {

    public static boolean isLiveRunning() {
        return LiveHelper.isLiveShowing();
    }

    public static int getLiveState() {
        // Returns LiveHelper's play type: 0 with no room open, 1 for a live, 2 for a replay.
        return LiveHelper.getPlayType();
    }

    public static void showLiveRunningTip(Context context) {
        LiveHelper.showLiveRunningTip(context);
    }
}

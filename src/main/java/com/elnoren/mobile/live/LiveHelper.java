package com.elnoren.mobile.live;

import android.content.Context;
import android.content.Intent;

import com.gartetor.util.ToastUtils2;

/**
 * Answers whether a live room is open, so other screens do not start a second one, and brings
 * the open room back. A room is open while LivePlayerManager has its player: the room's
 * controller, or the float window it left for. A user's own broadcast has no streamer in this
 * checkout, so the user is never broadcasting.
 */
public class LiveHelper {

    /** The user is broadcasting a live. */
    public static boolean isLiving() {
        // This is always false, so isLiveShowing comes down to isPlaying.
        return false;
    }

    /** The user is watching a live or a replay. */
    public static boolean isPlaying() {
        // Any registered player counts, whether the room's controller or the float window.
        return LivePlayerManager.getInstance().getCurrentPlayer() != null;
    }

    /** A live room is open, broadcast or watched. */
    public static boolean isLiveShowing() {
        return isLiving() || isPlaying();
    }

    /** Play type of a watched live: 1 live, 2 replay; 0 with none. */
    public static int getPlayType() {
        LivePlayerManager.LivePlayer player = LivePlayerManager.getInstance().getCurrentPlayer();
        return player == null ? 0 : player.getPlayType();
    }

    /** Window mode of the open room: 1 floating window; 0 otherwise. */
    public static int getWindowMode() {
        // It reports 1 only while a LiveService holds the room. A LiveController counts as 0.
        return LivePlayerManager.getInstance().getCurrentPlayer() instanceof LiveService ? 1 : 0;
    }

    public static void showLivingTip(Context context) {
        ToastUtils2.showToast(context, "正在直播，请先结束直播");
    }

    public static void showPlayingTip(Context context) {
        ToastUtils2.showToast(context, "正在观看直播，请先退出直播");
    }

    public static void showLiveRunningTip(Context context) {
        ToastUtils2.showToast(context, "直播进行中，请先退出直播");
    }

    /** Brings the open live room to the front. */
    public static void showCurrentLive(Context context) {
        Intent intent = new Intent(context, LiveActivity.class);
        // REORDER_TO_FRONT brings the existing room forward instead of stacking a second one.
        // NEW_TASK allows a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

package com.elnoren.mobile.live;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.gartetor.util.ToastUtils2;

/**
 * Answers whether a live room is open, so other screens do not start a second one, and brings
 * the open room back. No live room can open in this build (the live SDK and its LiveController
 * and LiveService are missing), so no room is ever open: every check is false.
 */
public class LiveHelper {

    /** The user is broadcasting a live. */
    public static boolean isLiving() {
        return false;
    }

    /** The user is watching a live or a replay. */
    public static boolean isPlaying() {
        return false;
    }

    /** A live room is open, broadcast or watched. */
    public static boolean isLiveShowing() {
        return false;
    }

    /** Play type of a watched live: 1 live, 2 replay; 0 with none. */
    public static int getPlayType() {
        return 0;
    }

    /** Window mode of the open room: 1 floating window; 0 with none. */
    public static int getWindowMode() {
        return 0;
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
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, "com.elnoren.mobile.live.LiveActivity"));
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

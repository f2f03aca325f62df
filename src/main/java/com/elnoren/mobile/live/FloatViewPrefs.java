package com.elnoren.mobile.live;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.gartetor.common.JsonParser;

/**
 * The live float-window settings, and the entry that opens a live lesson in the live room.
 */
public class FloatViewPrefs {

    private static final String PREFS_NAME = "live_float_view";
    private static final String KEY_SHOW_TIP = "showTip";

    /** Whether to ask again for the float-window permission. */
    public static boolean shouldShowTip(Context context) {
        // Defaults to true, so the tip is shown until setShowTip stores false.
        return getPrefs(context).getBoolean(KEY_SHOW_TIP, true);
    }

    public static void setShowTip(Context context, boolean showTip) {
        getPrefs(context).edit().putBoolean(KEY_SHOW_TIP, showTip).apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Opens the live room on a live; desc is the live's description as JSON (LiveParams). */
    public static void startLive(Context context, String desc, String subTitle) {
        // The description is parsed here, on the caller's thread. The room gets the parsed
        // LiveParams as a Parcelable extra, never the JSON.
        LiveParams params = JsonParser.getGson().fromJson(desc, LiveParams.class);
        Intent intent = new Intent(context, LiveActivity.class);
        intent.putExtra(LiveActivity.EXTRA_LIVE_PARAMS, params);
        intent.putExtra(LiveActivity.EXTRA_SUB_TITLE, subTitle);
        // The intent has no new-task flag, so the context passed in should be an activity.
        context.startActivity(intent);
    }

    /**
     * The room asks the live's status itself (LivePlayerView.requestStatus) and plays an ended
     * live's recording, so a replay opens it too.
     */
    public static void startReplay(Context context, String desc, String subTitle) {
        startLive(context, desc, subTitle);
    }

    /** The course task screens name the two entries openLive and openReplay / openLiveReplay. */
    public static void openLive(Context context, String desc, String subTitle) {
        startLive(context, desc, subTitle);
    }

    public static void openReplay(Context context, String desc, String subTitle) {
        startReplay(context, desc, subTitle);
    }

    /**
     * Same as openReplay: each of the three entry names ends in startLive.
     */
    public static void openLiveReplay(Context context, String desc, String subTitle) {
        startReplay(context, desc, subTitle);
    }
}

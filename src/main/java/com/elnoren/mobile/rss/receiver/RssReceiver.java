package com.elnoren.mobile.rss.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Notes the time a subscription update arrived; the home page refreshes itself when it next
 * shows and then clears the time.
 */
public class RssReceiver extends BroadcastReceiver {

    private static final String PREFS = "rss_update";
    private static final String KEY_TIME = "updateTime";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the arrival time is kept; the intent's contents are not read.
        setUpdateTime(context, System.currentTimeMillis());
    }

    public static long getUpdateTime(Context context) {
        // 0 when no time is stored.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_TIME, 0L);
    }

    public static void setUpdateTime(Context context, long time) {
        // apply writes to disk later, but a read right after in this process already sees the new
        // value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(KEY_TIME, time).apply();
    }
}

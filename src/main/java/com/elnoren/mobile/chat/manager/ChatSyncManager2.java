package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.ApiUrls;
import com.gartetor.util.FileDownloader;

import org.json.JSONObject;

/**
 * The unread counts of the message categories (3: notices), kept in the preferences
 * "chat_unread" of the signed-in user. refreshUnreadCount asks the server again in the background;
 * clearUnreadCount sets the count to 0 here (the server learns of reads by the read requests).
 */
public class ChatSyncManager2 {

    private final Context context;

    public ChatSyncManager2(Context context) {
        this.context = context.getApplicationContext();
    }

    public void refreshUnreadCount(final int type) {
        final String url = ApiUrls.getUnreadCountUrl(context, type);
        new Thread() {
            @Override
            public void run() {
                try {
                    String body = FileDownloader.getString(url);
                    JSONObject json = body == null ? null : new JSONObject(body);
                    if (json != null && json.optInt("result") == 1) {
                        saveCount(type, json.optInt("count"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void clearUnreadCount(int type) {
        saveCount(type, 0);
    }

    private void saveCount(int type, int count) {
        SharedPreferences prefs = context.getSharedPreferences("chat_unread", Context.MODE_PRIVATE);
        prefs.edit().putInt(ApiUrls.getPuid(context) + "_" + type, count).apply();
    }
}

/*
 * Shows a server-side usage log as a plain text list. The request runs on a background thread,
 * each log entry becomes one "time  content" line, and the finished lines are handed to the
 * adapter on the UI thread.
 */
package com.elnoren.mobile.attention.log;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.BaseActivity2;
import com.gartetor.util.FileDownloader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's usage log (extras "puid" and "title"): what the user did lately, newest first, as the
 * server lists it.
 */
public class UsageLogActivity extends BaseActivity2 {

    private ArrayAdapter<String> adapter;

    /**
     * Launches the screen; onCreate reads back the title and puid extras.
     */
    public static void start(Context context, String title, String uid, String puid) {
        Intent intent = new Intent(context, UsageLogActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("uid", uid);
        intent.putExtra("puid", puid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        setContentView(listView);
        final String puid = getIntent().getStringExtra("puid");
        new Thread() {
            @Override
            public void run() {
                final List<String> lines = new ArrayList<String>();
                try {
                    // Expects a response shaped like {"data":{"list":[...]}}; a missing key or bad
                    // JSON throws and lands in the catch below.
                    JSONObject answer = new JSONObject(FileDownloader.getString(
                            ApiUrls.buildUrl("getUsageLog", "puid", puid)));
                    JSONArray items = answer.getJSONObject("data").getJSONArray("list");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        // optString gives an empty string for a missing key, so an entry without a
                        // time still yields a line, starting with two spaces.
                        lines.add(item.optString("time") + "  " + item.optString("content"));
                    }
                } catch (Exception e) {
                    // On any failure, the lines parsed so far, possibly none, are still shown.
                    e.printStackTrace();
                }
                // The adapter backs the ListView, so it is touched only on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.addAll(lines);
                    }
                });
            }
        }.start();
    }
}

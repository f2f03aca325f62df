/*
 * Lists the resources the server reports for the user given by the "puid" extra, fetched once on a
 * background thread when the activity is created. Each list item is turned into a Resource by
 * ResourceParser, and its row text is the item's "name" or else the resource's category name. The
 * parsed resources and their names are appended together on the UI thread, keeping resources index
 * for index with the rows, so a tap opens resources.get(position) with a new ResourceOpener.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.ResourceParser;
import com.gartetor.util.FileDownloader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The resources a user subscribed to (extras "puid" and "title"), as the server lists them; a tap
 * opens the resource.
 */
public class UserResourceActivity extends BaseActivity2 {

    /**
     * Filled only from the UI thread, in the same order as the adapter's rows.
     */
    private final List<Resource> resources = new ArrayList<Resource>();
    private ArrayAdapter<String> adapter;

    /**
     * @param myOrSex "" for the current user, else the word the title uses for that user
     */
    public static void start(Context context, String title, String puid, String myOrSex, int type) {
        Intent intent = new Intent(context, UserResourceActivity.class);
        intent.putExtra("puid", puid);
        intent.putExtra("type", type);
        // A given title is used as is; otherwise the user_subscriptions string is formatted with
        // myOrSex, or with a fixed word when myOrSex is empty, so myOrSex must not be null in that
        // case.
        intent.putExtra("title", title != null ? title
                : context.getString(R.string.user_subscriptions, myOrSex.isEmpty() ? "我" : myOrSex));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                new ResourceOpener(UserResourceActivity.this).openResource(resources.get(position));
            }
        });
        setContentView(listView);
        // Fetching starts as soon as the list is set up; the rows appear when the thread posts
        // back.
        load(getIntent().getStringExtra("puid"));
    }

    private void load(final String puid) {
        new Thread() {
            @Override
            public void run() {
                // Built on the background thread and only handed to the UI thread at the end, so
                // the shared fields are never touched off it.
                final List<Resource> list = new ArrayList<Resource>();
                final List<String> names = new ArrayList<String>();
                try {
                    JSONObject answer = new JSONObject(FileDownloader.getString(
                            ApiUrls.buildUrl("getUserSubscriptions", "puid", puid)));
                    // The items are the "list" array under "data" in the server's answer.
                    JSONArray items = answer.getJSONObject("data").getJSONArray("list");
                    for (int i = 0; i < items.length(); i++) {
                        Resource resource = ResourceParser.fromJson(items.getJSONObject(i));
                        // Items the parser rejects are skipped in both lists, so names and
                        // resources stay aligned.
                        if (resource != null) {
                            list.add(resource);
                            // The item's own "name" wins; without it the row shows the category
                            // name.
                            names.add(items.getJSONObject(i).optString("name", resource.getCataName()));
                        }
                    }
                } catch (Exception e) {
                    // Items parsed before the failure are still shown; a failure before the list
                    // is read leaves the screen empty.
                    e.printStackTrace();
                }
                // The adapter drives a view, so it is changed only on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resources.addAll(list);
                        adapter.addAll(names);
                    }
                });
            }
        }.start();
    }
}

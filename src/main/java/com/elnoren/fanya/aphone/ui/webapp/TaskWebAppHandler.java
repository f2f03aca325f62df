package com.elnoren.fanya.aphone.ui.webapp;

import android.app.Activity;

import com.elnoren.fanya.aphone.AphoneLauncher;
import com.elnoren.fanya.aphone.view.CardWebView;
import com.gartetor.util.StringUtils2;

import org.json.JSONObject;

/**
 * CLIENT_OPEN_TASK {"title", "url", "role"}: opens a task point of the card (a discussion, an
 * assignment) as a web page of that role.
 */
public class TaskWebAppHandler extends WebAppHandler {

    public TaskWebAppHandler(Activity activity, CardWebView webView) {
        super(activity, webView, "CLIENT_OPEN_TASK");
    }

    @Override
    public void handle(String text) {
        JSONObject json = parse(text);
        if (!StringUtils2.isEmpty(json.optString("url"))) {
            // The role defaults to 2 when the page gives none. Nothing opens without a URL.
            AphoneLauncher.getInstance().openWebPage(activity, json.optString("title"),
                    json.optInt("role", 2), json.optString("url"));
        }
    }
}

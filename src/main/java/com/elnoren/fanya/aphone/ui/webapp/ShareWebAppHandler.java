/*
 * Builds a plain-text ACTION_SEND intent from the page's title and url and starts it through a
 * chooser that has the same title.
 */
package com.elnoren.fanya.aphone.ui.webapp;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.fanya.aphone.view.CardWebView;

import org.json.JSONObject;

/**
 * CLIENT_SHARE {"title", "url"}: shares the link through the system's share sheet.
 */
public class ShareWebAppHandler extends WebAppHandler {

    public ShareWebAppHandler(Activity activity, CardWebView webView) {
        super(activity, webView, "CLIENT_SHARE");
    }

    @Override
    public void handle(String text) {
        JSONObject json = parse(text);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, json.optString("title"));
        // The url falls back to the page's current address only when the key is absent; for
        // example, title "Ch1" with no url gives "Ch1 " followed by that address.
        intent.putExtra(Intent.EXTRA_TEXT, json.optString("title") + " " + json.optString("url", webView.getUrl()));
        activity.startActivity(Intent.createChooser(intent, json.optString("title")));
    }
}

/*
 * Opens the url the page sends as a web page screen, always with role 2, titled with the page's
 * title or an empty string.
 */
package com.elnoren.fanya.aphone.ui.webapp;

import android.app.Activity;

import com.elnoren.fanya.aphone.AphoneLauncher;
import com.elnoren.fanya.aphone.view.CardWebView;
import com.gartetor.util.StringUtils2;

import org.json.JSONObject;

/**
 * CLIENT_OPEN_EXAM {"title", "url"}: opens the chapter's test as a student web page.
 */
public class ExamWebAppHandler extends WebAppHandler {

    public ExamWebAppHandler(Activity activity, CardWebView webView) {
        super(activity, webView, "CLIENT_OPEN_EXAM");
    }

    @Override
    public void handle(String text) {
        JSONObject json = parse(text);
        // Without a url, or when the text is not JSON, nothing opens.
        if (!StringUtils2.isEmpty(json.optString("url"))) {
            AphoneLauncher.getInstance().openWebPage(activity, json.optString("title"), 2, json.optString("url"));
        }
    }
}

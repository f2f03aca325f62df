/*
 * Opens the chapter pager for the knowledge id the page names, and tags the launch with the source
 * given at construction.
 */
package com.elnoren.fanya.aphone.ui.webapp;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.fanya.aphone.ui.chapter.ChapterHolder;
import com.elnoren.fanya.aphone.ui.chapter.KnowledgePagerActivity;
import com.elnoren.fanya.aphone.view.CardWebView;
import com.gartetor.util.StringUtils2;

/**
 * CLIENT_OPEN_CHAPTER {"knowledgeId"}: opens that chapter of the course in the chapter pager.
 */
public class ChapterWebAppHandler extends WebAppHandler {

    private final String comeFrom;

    public ChapterWebAppHandler(Activity activity, CardWebView webView, String comeFrom) {
        super(activity, webView, "CLIENT_OPEN_CHAPTER");
        this.comeFrom = comeFrom;
    }

    @Override
    public void handle(String text) {
        String knowledgeId = parse(text).optString("knowledgeId");
        // A missing key and text that is not JSON both give an empty id, so nothing opens.
        if (StringUtils2.isEmpty(knowledgeId)) {
            return;
        }
        // The id goes through the static holder, not the intent, so it is set before the activity
        // starts.
        ChapterHolder.chapterId = knowledgeId;
        Intent intent = new Intent(activity, KnowledgePagerActivity.class);
        intent.putExtra("from", comeFrom);
        activity.startActivity(intent);
    }
}

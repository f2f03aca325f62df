/*
 * Turns the page's play request into a VideoBean, stores it under the card's knowledge id, and
 * starts the video player with ids taken from the card's web view. The intent carries only ids and
 * URLs; the full bean, with the web view and raw JSON attached, goes to ChapterHelper instead.
 */
package com.elnoren.fanya.aphone.ui.webapp;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.fanya.aphone.ui.chapter.ChapterHelper;
import com.elnoren.fanya.aphone.ui.video.VideoPlayerActicity;
import com.elnoren.fanya.aphone.view.CardWebView;
import com.elnoren.fanya.common.model.VideoBean;
import com.gartetor.common.JsonParser;
import com.gartetor.util.StringUtils2;

import org.json.JSONObject;

/**
 * CLIENT_PLAY_VIDEO {the card's video (VideoBean's fields: objectid, title, videoLines, jobid,
 * reportUrl...), "mid", "initDataUrl"}: plays it in the course video player, which reports the
 * progress back to this card's page.
 */
public class MediaWebAppHandler extends WebAppHandler {

    public MediaWebAppHandler(Activity activity, CardWebView webView) {
        super(activity, webView, "CLIENT_PLAY_VIDEO");
    }

    @Override
    public void handle(String text) {
        JSONObject json = parse(text);
        // An objectid is the only required field; without it the request is dropped.
        if (StringUtils2.isEmpty(json.optString("objectid"))) {
            return;
        }
        VideoBean video = JsonParser.getInstance().fromJson(json.toString(), VideoBean.class);
        // The bean keeps the web view and the raw JSON, so it is saved only after both are set.
        video.setWebView(webView);
        video.setJsonStr(json.toString());
        ChapterHelper.saveVideoBean(video, webView.getKnowledgeId());
        Intent intent = new Intent(activity, VideoPlayerActicity.class);
        intent.putExtra("objectid", video.getObjectid());
        intent.putExtra("knowledgeId", webView.getKnowledgeId());
        intent.putExtra("clazzId", webView.getClazzId());
        // mid and initDataUrl come from the raw JSON, not the bean, and are empty strings when
        // absent.
        intent.putExtra("mid", json.optString("mid"));
        intent.putExtra("initDataUrl", json.optString("initDataUrl"));
        intent.putExtra("comeFrom", webView.getComeFrom());
        intent.putExtra("isMirror", webView.getIsMirror());
        activity.startActivity(intent);
    }
}

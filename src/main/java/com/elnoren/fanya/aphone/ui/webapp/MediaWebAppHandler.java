package com.elnoren.fanya.aphone.ui.webapp;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.fanya.aphone.view.CardWebView;
import com.elnoren.mobile.note.ui.VideoViewActivity;
import com.gartetor.util.StringUtils2;

/**
 * CLIENT_PLAY_VIDEO {"url"}: plays the card's video online.
 */
public class MediaWebAppHandler extends WebAppHandler {

    public MediaWebAppHandler(Activity activity, CardWebView webView) {
        super(activity, webView, "CLIENT_PLAY_VIDEO");
    }

    @Override
    public void handle(String text) {
        String url = parse(text).optString("url");
        if (StringUtils2.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(activity, VideoViewActivity.class);
        intent.putExtra("attVideo_path", url);
        intent.putExtra("transfer", false);
        intent.putExtra("video_type", 1);
        activity.startActivity(intent);
    }
}

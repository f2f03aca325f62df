package com.elnoren.fanya.aphone.ui.webapp;

import android.app.Activity;

import com.elnoren.fanya.aphone.ui.chapter.CardContentFragment;
import com.elnoren.fanya.aphone.view.CardWebView;

/**
 * CLIENT_SYNC_STATE {"type"}: the page changed the chapter's state (a job done, an answer given);
 * the other cards refresh with that type when shown again.
 */
public class SyncWebAppHandler extends WebAppHandler {

    public SyncWebAppHandler(Activity activity, CardWebView webView) {
        super(activity, webView, "CLIENT_SYNC_STATE");
    }

    @Override
    public void handle(String text) {
        // This is null if no registered card shows this WebView. In that case every card is
        // marked.
        CardContentFragment sender = WebAppRegistry.getInstance().findCard(webView);
        // A missing "type" is sent as 0.
        WebAppRegistry.getInstance().refreshOthers(sender, parse(text).optInt("type", 0));
    }
}

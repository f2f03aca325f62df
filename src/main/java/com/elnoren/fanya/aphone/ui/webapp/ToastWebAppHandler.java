/*
 * Shows the message the page sends as a short toast.
 */
package com.elnoren.fanya.aphone.ui.webapp;

import android.app.Activity;

import com.elnoren.fanya.aphone.view.CardWebView;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;

/**
 * CLIENT_TOAST {"message"}: shows the page's message.
 */
public class ToastWebAppHandler extends WebAppHandler {

    public ToastWebAppHandler(Activity activity, CardWebView webView) {
        super(activity, webView, "CLIENT_TOAST");
    }

    @Override
    public void handle(String text) {
        String message = parse(text).optString("message");
        // A missing or empty message, or text that is not JSON, shows nothing, because parse falls
        // back to an empty object.
        if (!StringUtils2.isEmpty(message)) {
            ToastUtils2.showShort(activity, message);
        }
    }
}

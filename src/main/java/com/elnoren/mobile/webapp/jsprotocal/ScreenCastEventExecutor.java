/*
 * Starts screen casting requested by the page through the ScreenCastManager singleton. The
 * message's opt field chooses between casting by resource type and casting a URL. openModel then
 * chooses between the call with options and the plain URL call.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import androidx.fragment.app.FragmentActivity;

import com.elnoren.mobile.fanya.ScreenCastManager;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils2;

import org.json.JSONObject;

@JsProtocol(value = "CLIENT_SCREEN_CAST_EVENT")
public class ScreenCastEventExecutor extends BaseProtocol {

    public ScreenCastEventExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String message) {
        handleCastEvent(message);
    }

    private void handleCastEvent(String message) {
        if (StringUtils2.isEmpty(message)) {
            return;
        }
        dispatchCastEvent(message);
    }

    private void dispatchCastEvent(String message) {
        try {
            JSONObject data = new JSONObject(message);
            // Absent fields fall back to resType -1, opt -1 and openModel 0.
            int resType = data.optInt("resType", -1);
            int opt = data.optInt("opt", -1);
            int openType = data.optInt("openModel", 0);
            String url = data.optString("url");
            ScreenCastManager screenCastManager = ScreenCastManager.getInstance();
            // A message without opt, or with opt -1, does nothing.
            if (opt == -1) {
                return;
            }
            // opt 0 casts by type only; any other value, for example 2, casts the url.
            if (opt == 0) {
                screenCastManager.castType(activity, resType);
            } else {
                if (openType == 1) {
                    // The loader manager comes from casting the host to FragmentActivity. A host
                    // of another type throws ClassCastException, which the catch below absorbs.
                    screenCastManager.castUrlWithOption(activity, url, ((FragmentActivity) activity).getSupportLoaderManager(), resType, true);
                } else {
                    screenCastManager.castUrl(activity, url, ((FragmentActivity) activity).getSupportLoaderManager(), resType);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

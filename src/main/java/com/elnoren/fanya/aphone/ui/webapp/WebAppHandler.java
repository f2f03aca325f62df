package com.elnoren.fanya.aphone.ui.webapp;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.fanya.aphone.view.CardWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles one notification a chapter card page posts through androidjsbridge.postNotification.
 */
public abstract class WebAppHandler {

    protected final Activity activity;
    protected final CardWebView webView;
    private final String name;

    protected WebAppHandler(Activity activity, CardWebView webView, String name) {
        this.activity = activity;
        this.webView = webView;
        this.name = name;
    }

    public boolean canHandle(String name) {
        // The match is exact and case-sensitive.
        return this.name.equals(name);
    }

    public abstract void handle(String text);

    /**
     * This does nothing by default. Only handlers that start an activity for a result override it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The notification's JSON text; an empty object when it is not JSON. */
    protected static JSONObject parse(String text) {
        // Handlers read fields with opt*, so an empty object gives every field its default ("",
        // false, 0).
        try {
            return new JSONObject(text);
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }
}

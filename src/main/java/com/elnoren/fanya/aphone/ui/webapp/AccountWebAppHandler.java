/*
 * Answers the page's account request by triggering a JS event with the current user's puid and
 * real name; the request text is not read.
 */
package com.elnoren.fanya.aphone.ui.webapp;

import android.app.Activity;

import com.elnoren.fanya.aphone.view.CardWebView;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CLIENT_GET_ACCOUNT: answers the page with the signed-in user as CLIENT_ACCOUNT {puid, name}.
 */
public class AccountWebAppHandler extends WebAppHandler {

    public AccountWebAppHandler(Activity activity, CardWebView webView) {
        super(activity, webView, "CLIENT_GET_ACCOUNT");
    }

    @Override
    public void handle(String text) {
        UserInfo user = LoginManager.getInstance(activity).getCurrentUser();
        JSONObject account = new JSONObject();
        try {
            // When no one is signed in, both fields are empty strings, so the page still gets an
            // answer.
            account.put("puid", user == null ? "" : user.getPuid());
            account.put("name", user == null ? "" : user.getRealName());
        } catch (JSONException e) {
            // A JSON error sends no reply at all.
            return;
        }
        webView.triggerJsEvent("CLIENT_ACCOUNT", account.toString());
    }
}

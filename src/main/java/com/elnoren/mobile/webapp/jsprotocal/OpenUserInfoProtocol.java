/*
 * Handles CLIENT_OPEN_ABOUTUSER by reading puid from the JSON argument and opening
 * LoginInfoActivity for that user id as a string. Empty input returns early, and parse errors are
 * logged.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils2;

import org.json.JSONObject;

@JsProtocol(value = "CLIENT_OPEN_ABOUTUSER")
public class OpenUserInfoProtocol extends BaseProtocol {
    public OpenUserInfoProtocol(Activity activity, WebClient webView) {
        super(activity, webView);
    }

    @Override
    public void handle(String json) {
        if (StringUtils2.isEmpty(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            // A missing or non-numeric puid reads as 0, so the screen is started with the id "0".
            int puid = object.optInt("puid");
            String realName = object.optString("realname");
            int sex = object.optInt("sex");
            LoginInfoActivity.start(activity,null,puid + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

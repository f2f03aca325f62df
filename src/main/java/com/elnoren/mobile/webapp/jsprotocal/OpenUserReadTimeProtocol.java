/*
 * Handles CLIENT_OPEN_ABOUTUSER_READTIME by opening WebAppViewerActivity on the read-time URL. It
 * does so only when the puid in the JSON argument equals the logged-in user's puid, and does
 * nothing for any other user.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.ApiUrls;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils2;

import org.json.JSONObject;

@JsProtocol(value = "CLIENT_OPEN_ABOUTUSER_READTIME")
public class OpenUserReadTimeProtocol extends BaseProtocol {
    public OpenUserReadTimeProtocol(Activity activity, WebClient webView) {
        super(activity, webView);
    }

    @Override
    public void handle(String json) {
        if (StringUtils2.isEmpty(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            // A missing puid reads as 0, which would have to equal the current user's puid string
            // exactly to open anything.
            int puid = object.optInt("puid");
            String realName = object.optString("realname");
            int sex = object.optInt("sex");
            // The comparison is between strings: the int puid becomes, for example, "12345", and
            // it must equal getPuid() exactly.
            if (StringUtils2.isEqual(LoginManager.getInstance(activity).getCurrentUser().getPuid(), puid + "")) {
                // 只打开自己的阅读时长
                openWebAppViewer(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openWebAppViewer(Activity activity) {
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        // The URL comes from ApiUrls.getReadTimeUrl with no arguments. useClientTool is set to 1
        // for the viewer.
        intent.putExtra("url", ApiUrls.getReadTimeUrl());
        intent.putExtra("useClientTool", 1);
        activity.startActivity(intent);
    }
}

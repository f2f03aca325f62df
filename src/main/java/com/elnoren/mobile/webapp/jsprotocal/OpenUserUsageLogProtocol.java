/*
 * Handles CLIENT_OPEN_ABOUTUSER_USAGELOG by reading puid and sex from the JSON argument, picking a
 * title, and starting UsageLogActivity for that user. Empty input returns early, and parse errors
 * are logged.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attention.log.UsageLogActivity;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils2;

import org.json.JSONObject;

@JsProtocol(value = "CLIENT_OPEN_ABOUTUSER_USAGELOG")
public class OpenUserUsageLogProtocol extends BaseProtocol {
    public OpenUserUsageLogProtocol(Activity activity, WebClient webView) {
        super(activity, webView);
    }

    @Override
    public void handle(String json) {
        if (StringUtils2.isEmpty(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            // A missing puid reads as 0, so the activity receives "0" as the user id.
            int puid = object.optInt("puid");
            int sex = object.optInt("sex");
            String title;
            // The own-profile check comes first and compares puids as strings, so a match gets the
            // "my" title whatever sex holds.
            if (StringUtils2.isEqual(LoginManager.getInstance(activity).getCurrentUser().getPuid(), puid + "")) {
                title = activity.getString(R.string.something_xuexitong_myAction);
            } else if (sex == 0) {
                title = activity.getString(R.string.something_xuexitong_herAction);
            } else if (sex == 1) {
                title = activity.getString(R.string.something_xuexitong_hisAction);
            } else {
                title = activity.getString(R.string.something_xuexitong_taAction);
            }
            // The title goes in as the second argument and the puid string as the last, with null
            // in between.
            UsageLogActivity.start(activity, title, null, puid + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Handles CLIENT_OPEN_ABOUTUSER_TOPICS by reading puid, realname and sex from the JSON argument,
 * picking a title, and opening UserNoteTopicFragment in SwipeBackFragmentContainerActivity. The
 * title depends first on whether puid matches the logged-in user and then on sex. The display name
 * shown is resolved through ContactManager from the puid and the page's realname.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackFragmentContainerActivity;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.note.ui.UserNoteTopicFragment;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils2;

import org.json.JSONObject;

@JsProtocol(value = "CLIENT_OPEN_ABOUTUSER_TOPICS")
public class OpenUserTopicsProtocol extends BaseProtocol {
    public OpenUserTopicsProtocol(Activity activity, WebClient webView) {
        super(activity, webView);
    }

    @Override
    public void handle(String json) {
        if (StringUtils2.isEmpty(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            // optInt turns a missing puid into 0, which is then passed on as the string "0".
            int puid = object.optInt("puid");
            String realName = object.optString("realname");
            int sex = object.optInt("sex");
            String title;
            // The own-profile check runs before sex, so the "my" title wins whenever the puids
            // match as strings.
            if (StringUtils2.isEqual(LoginManager.getInstance(activity).getCurrentUser().getPuid(), puid + "")) {
                title = activity.getString(R.string.js_xuexitong_myTopic);
            } else if (sex == 0) {
                title = activity.getString(R.string.js_xuexitong_herTopic);
            } else if (sex == 1) {
                title = activity.getString(R.string.js_xuexitong_hisTopic);
            } else {
                title = activity.getString(R.string.js_xuexitong_taTopic);
            }
            openTopicList(activity, title, puid + "", realName, sex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openTopicList(Activity activity, String title, String puid, String realName, int sex) {
        Intent intent = new Intent(activity, SwipeBackFragmentContainerActivity.class);
        // The container instantiates the fragment named here and hands it the bundle built below.
        intent.putExtra("fragment", UserNoteTopicFragment.class.getName());
        Bundle b = new Bundle();
        if (TextUtils.isEmpty(puid)) return;
        b.putString("puid",puid);
        b.putInt("gender", sex);
        // aboutUserName takes the result of ContactManager.getDisplayName for this puid and
        // realname, not the raw realname.
        b.putString("aboutUserName", ContactManager.getInstance(activity).getDisplayName(puid,realName));
        // The tag note_topic is fixed here. What separates this screen from the notes one is only
        // the title text.
        b.putString("tag", "note_topic");
        b.putString("title", title);
        intent.putExtras(b);
        activity.startActivity(intent);
    }
}

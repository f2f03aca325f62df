/*
 * Handles CLIENT_OPEN_ABOUTUSER_GROUPS by reading a user's puid, realname and sex from the JSON
 * argument, picking a screen title, and opening AddedGroupsFragment inside
 * FragmentContainerActivity. The title depends first on whether puid matches the logged-in user
 * and then on sex. The user is passed as a new UserInfo built only from those three JSON fields.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.login.personalInfo.AddedGroupsFragment;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils2;

import org.json.JSONObject;

@JsProtocol(value = "CLIENT_OPEN_ABOUTUSER_GROUPS")
public class OpenUserGroupsProtocol extends BaseProtocol {
    public OpenUserGroupsProtocol(Activity activity, WebClient webView) {
        super(activity, webView);
    }

    @Override
    public void handle(String json) {
        if (StringUtils2.isEmpty(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            // puid is read as an int and turned back into a string with puid + "" for both the
            // comparison and UserInfo. A missing puid becomes "0".
            int puid = object.optInt("puid");
            String realName = object.optString("realname");
            int sex = object.optInt("sex");
            String title;
            // The own-profile check runs before sex, so a matching puid with sex 1 still gets the
            // "my" title.
            if (StringUtils2.isEqual(LoginManager.getInstance(activity).getCurrentUser().getPuid(), puid + "")) {
                title = activity.getString(R.string.something_xuexitong_myAddedGroup);
            } else if (sex == 0) {
                title = activity.getString(R.string.something_xuexitong_herAddedGroup);
            } else if (sex == 1) {
                title = activity.getString(R.string.something_xuexitong_hisAddedGroup);
            } else {
                title = activity.getString(R.string.something_xuexitong_taAddedGroup);
            }
            UserInfo userInfo = new UserInfo();
            userInfo.setPuid(puid + "");
            userInfo.setRealName(realName);
            userInfo.setSex(sex);
            // A type of 0 is passed in and stored as addedGroupCount in the bundle.
            openPersonalInfo(activity, 0, title, userInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openPersonalInfo(Activity activity, int type, String title, UserInfo userInfo) {
        Intent intent = new Intent(activity, FragmentContainerActivity.class);
        // The container activity learns which fragment to show from that fragment's class name in
        // the "fragment" extra. Everything else arrives in the bundle.
        intent.putExtra("fragment", AddedGroupsFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putSerializable("userInfo", userInfo);
        bundle.putInt("addedGroupCount", type);
        bundle.putString("title", title);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}

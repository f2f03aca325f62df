/*
 * Handles CLIENT_OPEN_ABOUTUSER_SUBRES by opening UserResourceActivity for the puid in the JSON
 * argument. Along with it, the handler passes a pronoun string that is empty when the puid is the
 * logged-in user's and is otherwise chosen from sex.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.resource.ui.UserResourceActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils2;

import org.json.JSONObject;

@JsProtocol(value = "CLIENT_OPEN_ABOUTUSER_SUBRES")
public class OpenUserSubResProtocol extends BaseProtocol {
    public OpenUserSubResProtocol(Activity activity, WebClient webView) {
        super(activity, webView);
    }

    @Override
    public void handle(String json) {
        if (StringUtils2.isEmpty(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            int puid = object.optInt("puid");
            int sex = object.optInt("sex");
            String myOrSex;
            // The own profile yields "". Otherwise a sex of 0 gives 她, 1 gives 他, and any other
            // value gives the literal "ta".
            if (StringUtils2.isEqual(LoginManager.getInstance(activity).getCurrentUser().getPuid(), puid + "")) {
                myOrSex = "";
            } else if (sex == 0) {
                myOrSex = "她";
            } else if (sex == 1) {
                myOrSex = "他";
            } else {
                myOrSex = "ta";
            }
            // The puid goes in as a string, alongside the fixed arguments null and 0.
            UserResourceActivity.start(activity,null, puid + "", myOrSex, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

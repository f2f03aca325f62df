/*
 * Holds one account-binding entry: a login id, a bound URL, a login URL, three tip texts, and the
 * raw JSON text these came from. readJsonInt and readJsonString parse that raw text again on each
 * call to read keys that have no field of their own.
 */
package com.elnoren.mobile.login;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountBindInfo {

    private int loginId;
    private String boundUrl;
    private String loginUrl;
    private String tipPwd;
    private String tipTitle;
    private String tipUname;
    private String jsonString;

    public int getLoginId() {
        return loginId;
    }

    public void setLoginId(int loginId) {
        this.loginId = loginId;
    }

    public String getBoundUrl() {
        return boundUrl;
    }

    public void setBoundUrl(String boundUrl) {
        this.boundUrl = boundUrl;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getTipPwd() {
        return tipPwd;
    }

    public void setTipPwd(String tipPwd) {
        this.tipPwd = tipPwd;
    }

    public String getTipTitle() {
        return tipTitle;
    }

    public void setTipTitle(String tipTitle) {
        this.tipTitle = tipTitle;
    }

    public String getTipUname() {
        return tipUname;
    }

    public void setTipUname(String tipUname) {
        this.tipUname = tipUname;
    }

    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    /**
     * Returns 0 when the text is empty or cannot be parsed (the exception is printed). optInt also
     * gives 0 for a key that is absent or not a number.
     */
    public int readJsonInt(String key) {
        if (TextUtils.isEmpty(jsonString)) {
            return 0;
        }
        int value = 0;
        try {
            value = new JSONObject(jsonString).optInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns null for empty or unparseable text. For valid JSON that lacks the key it returns "",
     * because optString defaults to the empty string.
     */
    public String readJsonString(String key) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        String value = null;
        try {
            value = new JSONObject(jsonString).optString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }
}

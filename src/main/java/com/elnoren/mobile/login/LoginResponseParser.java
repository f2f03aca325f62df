/*
 * Turns the login endpoint's reply into a LoginResult. buildLoginResult builds the URL from the
 * unit, the user and a handle type, then passes it to parseResponse. parseResponse performs the
 * request and either parses the body with fillLoginResult or records the status code and exception
 * when no body came back. A result of 1 fills a new UserInfo and UnitInfo from the "msg" object.
 * Any other result copies the cookie status and error fields, plus a URL and toolbar type when the
 * error code is -5.
 */
package com.elnoren.mobile.login;

import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.ControlInfo;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.util.FileDownloader;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponseParser {

    private int resultCode;

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public LoginResult buildLoginResult(UnitInfo unitInfo, UserInfo userInfo, int handleType) {
        // Returns null, not a LoginResult, when either argument is null, so callers must handle
        // both outcomes.
        if (unitInfo == null || userInfo == null) {
            return null;
        }
        return parseResponse(ApiUrls.getLoginUrl(unitInfo, userInfo, handleType));
    }

    public LoginResult parseResponse(String url) {
        LoginResult loginResult = new LoginResult();
        // The three slots are the body text, the status as an Integer or null, and an exception or
        // null. A null status is recorded as 0.
        Object[] result = FileDownloader.getWithStatus(url);
        String jsonStr = (String) result[0];
        int resultCode = result[1] != null ? (Integer) result[1] : 0;
        Exception exception = (Exception) result[2];
        // An empty body still takes this branch. fillLoginResult then returns at once, leaving the
        // result at its defaults with no error code set.
        if (jsonStr != null) {
            fillLoginResult(jsonStr, loginResult);
        } else {
            loginResult.setErrorCode(resultCode);
            loginResult.setException(exception);
        }
        return loginResult;
    }

    private void fillLoginResult(String jsonStr, LoginResult loginResult) {
        if (TextUtils.isEmpty(jsonStr)) return;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // An absent or non-numeric result reads as 0 and takes the failure branch.
            loginResult.setResult(jsonObject.optInt("result"));
            if (loginResult.getResult() == 1) {
                JSONObject jsonMsg = jsonObject.optJSONObject("msg");
                // A result of 1 without a msg object leaves both the user and the unit unset.
                if (jsonMsg != null) {
                    UserInfo userInfo = new UserInfo();
                    userInfo.setCxId(jsonMsg.optString("cxid"));
                    userInfo.setId(jsonMsg.optString("uid"));
                    userInfo.setPuid(jsonMsg.optString("puid"));
                    userInfo.setEmail(jsonMsg.optString("email"));
                    userInfo.setPhone(jsonMsg.optString("phone"));
                    userInfo.setRealName(jsonMsg.optString("name"));
                    userInfo.setRoleId(jsonMsg.optString("roleid"));
                    userInfo.setNickName(jsonMsg.optString("nick"));
                    userInfo.setDepartment(jsonMsg.optString("dept"));
                    userInfo.setSex(jsonMsg.optInt("sex"));
                    userInfo.setAvatarUrl(jsonMsg.optString("pic"));
                    userInfo.setAccountType(jsonMsg.optInt("loginId"));
                    userInfo.setUnitId(jsonMsg.optString("fid"));
                    userInfo.setBoundAccount(jsonMsg.optInt("boundaccount"));
                    userInfo.setRights(jsonMsg.optInt("rights"));
                    userInfo.setType(jsonMsg.optInt("type"));
                    // The whole msg object is kept as the user's raw JSON. LoginManager later
                    // reads accountInfo, rosterrights and imAccount from it.
                    userInfo.setJsonString(jsonMsg.toString());
                    int maintype = jsonMsg.optInt("maintype");
                    userInfo.setMainType(maintype);
                    // Example: maintype 1 uses the email as the name, and any other value, such as
                    // 2, uses the phone.
                    if (maintype == 1) {
                        userInfo.setName(jsonMsg.optString("email"));
                    } else {
                        userInfo.setName(jsonMsg.optString("phone"));
                    }
                    userInfo.setInvitecode(jsonMsg.optString("invitecode"));
                    // The objects' JSON text, or "" when the key is absent.
                    userInfo.setCodeInfo(jsonMsg.optString("codeInfo"));
                    userInfo.setUnitConfig(jsonMsg.optString("unitConfig"));
                    userInfo.setCodeInfos(jsonMsg.optString("codeInfos"));
                    userInfo.setUnitConfigInfo(jsonMsg.optString("unitConfigInfo"));
                    userInfo.setuName(jsonMsg.optString("uname"));
                    // The explicit default of 0 matches optInt's own default for these three keys.
                    userInfo.setIsNewUser(jsonMsg.optInt("isNewUser", 0));
                    userInfo.setNeedInputCode(jsonMsg.optInt("needInputCode", 0));
                    userInfo.setNeedIntruction(jsonMsg.optInt("needIntruction", 0));
                    userInfo.setCopyRight(jsonMsg.optInt("copyRight"));
                    JSONObject jsonControlInfo = jsonMsg.optJSONObject("controlinfo");
                    if (jsonControlInfo != null) {
                        ControlInfo controlInfo = new ControlInfo();
                        controlInfo.setSelected(jsonControlInfo.optInt("selected"));
                        controlInfo.setInitializedRole(jsonControlInfo.optInt("initializedRole"));
                        userInfo.setControlinfo(controlInfo);
                    }
                    userInfo.setAccountInfo(jsonMsg.optString("accountInfo"));
                    userInfo.setIsCertify(jsonMsg.optInt("isCertify"));
                    UnitInfo unitInfo = new UnitInfo();
                    unitInfo.setDxfid(jsonMsg.optString("dxfid"));
                    // Taken from the same "fid" as the user's unit id, so the unit and the user
                    // carry matching ids.
                    unitInfo.setId(jsonMsg.optString("fid"));
                    unitInfo.setName(jsonMsg.optString("schoolname"));
                    unitInfo.setHomepageTitle(jsonMsg.optString("homepageTitle"));
                    loginResult.setUserInfo(userInfo);
                    loginResult.setUnitInfo(unitInfo);
                }
            } else {
                String cookieStatus = jsonObject.optString("cookieStatus");
                loginResult.setCookieStatus(cookieStatus);
                int errorCode = jsonObject.optInt("errorCode");
                loginResult.setErrorCode(errorCode);
                loginResult.setErrorMsg(jsonObject.optString("errorMsg"));
                if (errorCode == -5) {
                    JSONObject msg2 = jsonObject.optJSONObject("msg");
                    if (msg2 != null) {
                        loginResult.setUrl(msg2.optString("url"));
                        // When absent, the toolbar type falls back to 2 and the url to "".
                        loginResult.setToolbarType(msg2.optInt("toolbarType", 2));
                    }
                }
            }
        } catch (JSONException e) {
            // For malformed JSON the exception is printed. Any fields already set before the
            // failure stay in the result.
            e.printStackTrace();
        }
    }
}

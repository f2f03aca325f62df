package com.elnoren.mobile.login;

import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;

/**
 * The outcome of one login request. result 1 means success (userInfo and unitInfo set); otherwise
 * errorCode and errorMsg say why, and exception holds a failure to reach the server. Error -5
 * carries a follow-up web page (url, toolbarType).
 */
public class LoginResult {

    private int result;
    /**
     * An int, 0 by default, so unset and 0 cannot be told apart.
     */
    private int errorCode;
    private String errorMsg;
    private Exception exception;
    private String cookieStatus;
    private String url;
    private int toolbarType;
    private int useClientTool;
    private UserInfo userInfo;
    private UnitInfo unitInfo;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public void setCookieStatus(String cookieStatus) {
        this.cookieStatus = cookieStatus;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    /** The web viewer's client tool mode for the follow-up page (0 when the server gave none). */
    public int isUseClientTool() {
        return useClientTool;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public UnitInfo getUnitInfo() {
        return unitInfo;
    }

    public void setUnitInfo(UnitInfo unitInfo) {
        this.unitInfo = unitInfo;
    }
}

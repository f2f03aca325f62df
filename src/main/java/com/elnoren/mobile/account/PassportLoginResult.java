package com.elnoren.mobile.account;

/**
 * The passport server's answer to a password login. On success type says what comes next:
 * 1 log in with url, 2 open webUrl, 3 bind a unit (bindUrl, or ignoreUrl to skip).
 */
public class PassportLoginResult {

    /**
     * When status is false the answer is a failure, whatever type says.
     */
    private boolean status;
    private int type;
    private String url;
    private String webUrl;
    private String bindUrl;
    private String ignoreUrl;
    /**
     * LoginByPhoneFragment shows mes on failure. errorMsg is not read there.
     */
    private String mes;
    private String errorMsg;

    public boolean isStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getBindUrl() {
        return bindUrl;
    }

    public String getIgnoreUrl() {
        return ignoreUrl;
    }

    public String getMes() {
        return mes;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}

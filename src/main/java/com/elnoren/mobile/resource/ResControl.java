package com.elnoren.mobile.resource;

/**
 * Login rule for one resource category: needLogin 1 asks for a login (with account type
 * loginId) before a resource of that category opens.
 */
public class ResControl {

    private String cataid;
    private int needLogin;
    private int loginId;

    /**
     * The fields are set only here, so a ResControl never changes after it is built.
     */
    public ResControl(String cataid, int needLogin, int loginId) {
        this.cataid = cataid;
        this.needLogin = needLogin;
        this.loginId = loginId;
    }

    public String getCataid() {
        return cataid;
    }

    public int getNeedLogin() {
        return needLogin;
    }

    public int getLoginId() {
        return loginId;
    }
}

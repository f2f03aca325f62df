package com.elnoren.mobile.app;

import java.io.Serializable;

/**
 * An app-type resource: its ids, name, address and how it is opened (login, tool bar).
 */
public class AppInfo implements Serializable {
    private String appId;
    private String aid;
    private String cataId;
    private String name;
    private String url;
    private String description;
    private int resourceType;
    private int available;
    private int needLogin;
    private int loginId;
    private int useClientTool;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAid() {
        return aid;
    }

    public String getCataId() {
        return cataId;
    }

    public void setCataId(String cataId) {
        this.cataId = cataId;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    public int getNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(int needLogin) {
        this.needLogin = needLogin;
    }

    public int getLoginId() {
        return loginId;
    }

    public void setLoginId(int loginId) {
        this.loginId = loginId;
    }

    public int getUseClientTool() {
        return useClientTool;
    }
}

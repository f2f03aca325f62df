/*
 * Holds one app resource's ids, name, address, description and five int settings, and passes it
 * between components as a Parcelable. The parcel constructor and writeToParcel must agree field by
 * field: six strings first, then five ints, in the same order.
 */
package com.elnoren.mobile.app;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An app-type resource: its ids, name, address and how it is opened (login, tool bar).
 */
public class AppInfo implements Parcelable {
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

    /**
     * Creates an empty instance for callers to fill through the setters.
     */
    public AppInfo() {
    }

    /**
     * Reads must follow writeToParcel exactly. A field added to one side but not the other shifts
     * every later read, and for example loginId would then get useClientTool's value.
     */
    protected AppInfo(Parcel in) {
        appId = in.readString();
        aid = in.readString();
        cataId = in.readString();
        name = in.readString();
        url = in.readString();
        description = in.readString();
        resourceType = in.readInt();
        available = in.readInt();
        needLogin = in.readInt();
        loginId = in.readInt();
        useClientTool = in.readInt();
    }

    /**
     * Any string may be null; writeString records the null and readString returns it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appId);
        dest.writeString(aid);
        dest.writeString(cataId);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(description);
        dest.writeInt(resourceType);
        dest.writeInt(available);
        dest.writeInt(needLogin);
        dest.writeInt(loginId);
        dest.writeInt(useClientTool);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Parcel uses CREATOR to rebuild an AppInfo. newArray returns an array of nulls of the
     * requested size.
     */
    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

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

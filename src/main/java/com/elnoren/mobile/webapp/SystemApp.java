package com.elnoren.mobile.webapp;

/**
 * One device app on the tablet's app list: its label, icon and which app it is.
 */
public class SystemApp {

    /**
     * Tells the apps apart; title and icon only decide how the entry shows.
     */
    public enum AppType {
        SYSTEM_APP_OFFICE, SYSTEM_APP_EMAIL, SYSTEM_APP_CALCULATOR, SYSTEM_APP_BROWSER,
        SYSTEM_APP_RECORD, SYSTEM_APP_GALLERY, SYSTEM_APP_CAMERA, SYSTEM_APP_SETTING
    }

    private String title;
    private int icon;
    private AppType appType;

    /**
     * All three fields are fixed here; the class has no setters.
     */
    public SystemApp(String title, int icon, AppType appType) {
        this.title = title;
        this.icon = icon;
        this.appType = appType;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public AppType getAppType() {
        return appType;
    }
}

/*
 * Plain holder with no logic of its own: title, logo and camera have setters, while every other
 * field is only read through its getter and otherwise stays at Java's default of 0 or null.
 */
package com.elnoren.mobile.webapp;

import java.util.ArrayList;

/**
 * How a bottom bar tool shows (title, logo: a drawable name) and the limits and address its picker
 * is opened with, as the page's config gives them.
 */
public class ToolInfo {

    private String title;
    private String logo;
    private String url;
    private int camera;
    private int showType;
    /**
     * Returned exactly as held; nothing here clamps it, so 0 or a negative count goes unchanged to
     * whatever reads it.
     */
    private int maxSelectLimitCount;
    private int from;
    private int maxSize;
    private int folderEnable;
    private int titleClick;
    private int toolbarType;
    /**
     * The getter hands back this same list instance, not a copy, so a caller that changes it
     * changes this tool's list; nothing in this class assigns it, so it stays null unless set from
     * outside.
     */
    private ArrayList<String> supports;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getUrl() {
        return url;
    }

    public int getCamera() {
        return camera;
    }

    public void setCamera(int camera) {
        this.camera = camera;
    }

    public int getShowType() {
        return showType;
    }

    public int getMaxSelectLimitCount() {
        return maxSelectLimitCount;
    }

    public int getFrom() {
        return from;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getFolderEnable() {
        return folderEnable;
    }

    public int getTitleClick() {
        return titleClick;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public ArrayList<String> getSupports() {
        return supports;
    }
}

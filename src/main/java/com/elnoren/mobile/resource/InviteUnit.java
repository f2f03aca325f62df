package com.elnoren.mobile.resource;

/**
 * A unit (school, library) the user belongs to or was invited to, as the server lists it.
 */
public class InviteUnit {

    private String dwcode;
    private String displayname;
    private String weburl;
    /**
     * isActive, canDel and isshowcode are kept as the ints the server sends.
     */
    private int isActive;
    private int canDel;
    private int isshowcode;
    private boolean placeholder;

    public String getDwcode() {
        return dwcode;
    }

    public void setDwcode(String dwcode) {
        this.dwcode = dwcode;
    }

    public String getDisplayname() {
        return displayname;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public String getWeburl() {
        return weburl;
    }

    public void setWeburl(String weburl) {
        this.weburl = weburl;
    }

    public int getIsActive() {
        return isActive;
    }

    public int getCanDel() {
        return canDel;
    }

    public int getIsshowcode() {
        return isshowcode;
    }

    /** True for a list entry that stands for no real unit. */
    public boolean isPlaceholder() {
        // There is no setter, so a newly built InviteUnit reports false.
        return placeholder;
    }
}

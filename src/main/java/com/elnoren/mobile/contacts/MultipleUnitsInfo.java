package com.elnoren.mobile.contacts;

/**
 * One unit (organization) the user belongs to: its fid and display name.
 */
public class MultipleUnitsInfo {
    /**
     * Plain bean with no constructor arguments; both fields stay null until set.
     */
    private String fid;
    private String name;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

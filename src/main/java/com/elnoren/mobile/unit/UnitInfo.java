/*
 * Serializable holder for the user's unit, filled field by field through setters; UnitInfoStore
 * turns the whole object into JSON and uses getId as the row key, so the id decides which stored
 * row a save replaces.
 */
package com.elnoren.mobile.unit;

import java.io.Serializable;

/**
 * The user's unit (school or library). The login JSON's {@code fid} becomes its id.
 */
public class UnitInfo implements Serializable {

    private String id;
    private String dxfid;
    private String name;
    private String homepageTitle;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDxfid() {
        return dxfid;
    }

    public void setDxfid(String dxfid) {
        this.dxfid = dxfid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHomepageTitle(String homepageTitle) {
        this.homepageTitle = homepageTitle;
    }
}

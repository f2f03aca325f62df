package com.elnoren.fanya.common.model;

import java.io.Serializable;

/**
 * A mission group of a class as the old mission board names it (the same model as TaskGroup,
 * with a String id).
 */
public class MissionGroup implements Serializable {

    /**
     * This id is a String, while StudentMissionGroup uses a long, so convert before comparing the
     * two.
     */
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}

package com.elnoren.fanya.common.model;

import java.util.HashMap;

/**
 * One activity (live, topic, chapter, notice, web page...) of a class, as the student mission list
 * returns it in "activeList".
 */
public class StudentMission {

    private String id;
    /**
     * A long, matching StudentMissionGroup.getId(), which ties the mission to its group.
     */
    private long groupId;
    private int activeType;
    /**
     * getMissionIcon greys out missions with status 2.
     */
    private int status;
    private int isLook;
    private String nameOne;
    private String nameTwo;
    private String url;
    private String extraInfo;
    /**
     * A raw HashMap, so its key and value types are not checked and readers must cast each value.
     */
    private HashMap description;

    public String getId() {
        return id;
    }

    public long getGroupId() {
        return groupId;
    }

    public int getActiveType() {
        return activeType;
    }

    public int getStatus() {
        return status;
    }

    /** 0 while the student has not opened the activity. */
    public int getIsLook() {
        return isLook;
    }

    public void setIsLook(int isLook) {
        this.isLook = isLook;
    }

    public String getNameOne() {
        return nameOne;
    }

    public String getNameTwo() {
        return nameTwo;
    }

    public String getUrl() {
        return url;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public HashMap getDescription() {
        return description;
    }
}

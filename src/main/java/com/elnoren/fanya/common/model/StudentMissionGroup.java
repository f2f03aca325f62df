package com.elnoren.fanya.common.model;

/**
 * A group of student missions, as the mission list returns it in "groupList".
 */
public class StudentMissionGroup {

    /**
     * A long, matched against StudentMission.getGroupId(), which is also a long.
     */
    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

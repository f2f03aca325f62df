/*
 * Pairs one mission group with the missions listed under it, both held in plain settable fields.
 */
package com.elnoren.fanya.common.model;

import java.util.List;

/**
 * A mission group with the missions that belong to it.
 */
public class StudentMissionData {

    private StudentMissionGroup group;
    /**
     * Null until set. An empty list is a group with no missions.
     */
    private List<StudentMission> childList;

    public StudentMissionGroup getGroup() {
        return group;
    }

    public void setGroup(StudentMissionGroup group) {
        this.group = group;
    }

    public List<StudentMission> getChildList() {
        return childList;
    }

    public void setChildList(List<StudentMission> childList) {
        this.childList = childList;
    }
}

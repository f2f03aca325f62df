package com.elnoren.fanya.common.model;

import com.elnoren.mobile.R;

/**
 * One row of a student's mission list: a group header (type 24720, with its group and fold flag)
 * or a mission (type 24721).
 */
public class CourseMissionItem {

    /**
     * The row's view is picked by this value. A header row reads group and fold, and a mission row
     * reads mission.
     */
    private int type;
    private StudentMissionGroup group;
    private StudentMission mission;
    private boolean fold;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public StudentMissionGroup getGroup() {
        return group;
    }

    public void setGroup(StudentMissionGroup group) {
        this.group = group;
    }

    public StudentMission getMission() {
        return mission;
    }

    public void setMission(StudentMission mission) {
        this.mission = mission;
    }

    public boolean isFold() {
        return fold;
    }

    public void setFold(boolean fold) {
        this.fold = fold;
    }

    /** The icon of an activity (by its type) in its state: grey once it has ended (status 2). */
    public static int getMissionIcon(int status, int activeType) {
        // Only status 2 turns the icon grey. Every other status, including ones the code does not
        // know, gets the normal icon.
        return status == 2 ? R.drawable.course_task_default_gray : R.drawable.course_task_default_normal;
    }
}

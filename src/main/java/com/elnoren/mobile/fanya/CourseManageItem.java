package com.elnoren.mobile.fanya;

/**
 * One row of the course management list: a team header (17922 teachers, 17923 assistants, empty
 * when the team has nobody), a member (17925), or an action (17924 delete, 17926 chapter numbers,
 * 17927 clone) whose label is its teacher's name.
 */
public class CourseManageItem {

    /**
     * Holds one of the row codes listed above.
     */
    private int type;
    /**
     * Only meaningful for team header rows: true when that team has no members.
     */
    private boolean empty;
    private CourseTeacher courseTeacher;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public CourseTeacher getCourseTeacher() {
        return courseTeacher;
    }

    public void setCourseTeacher(CourseTeacher courseTeacher) {
        this.courseTeacher = courseTeacher;
    }
}

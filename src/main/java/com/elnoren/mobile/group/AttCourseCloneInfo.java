/*
 * Holds a course to copy as four strings, courseId, courseName, courseTeacher and courseLogo, and
 * moves them through a Parcel in that order. The class declares only getters, so within it the
 * Parcel constructor is the one place that fills the fields, and the no-argument constructor
 * leaves them all null.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A course to copy, sent as an attachment: the course, its teacher and logo.
 */
public class AttCourseCloneInfo implements Parcelable {

    private String courseId;
    private String courseName;
    private String courseTeacher;
    private String courseLogo;

    public AttCourseCloneInfo() {
    }

    protected AttCourseCloneInfo(Parcel in) {
        // Reads must follow the order in writeToParcel. All four fields are strings, so a wrong
        // order raises no error and only swaps values, such as showing the course name as the
        // teacher.
        courseId = in.readString();
        courseName = in.readString();
        courseTeacher = in.readString();
        courseLogo = in.readString();
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCourseTeacher() {
        return courseTeacher;
    }

    public String getCourseLogo() {
        return courseLogo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(courseId);
        dest.writeString(courseName);
        dest.writeString(courseTeacher);
        dest.writeString(courseLogo);
    }

    public static final Creator<AttCourseCloneInfo> CREATOR = new Creator<AttCourseCloneInfo>() {
        @Override
        public AttCourseCloneInfo createFromParcel(Parcel in) {
            return new AttCourseCloneInfo(in);
        }

        @Override
        public AttCourseCloneInfo[] newArray(int size) {
            return new AttCourseCloneInfo[size];
        }
    };
}

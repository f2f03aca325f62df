/*
 * Holds a class QR code card as five strings and moves them through a Parcel. The class declares
 * getters and no setters, so within this class only the Parcel constructor fills the fields, and
 * the no-argument constructor leaves every field null. CREATOR rebuilds instances through that
 * Parcel constructor.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A class QR code card: the class, its course, teacher and logo, and the URL the code holds.
 */
public class AttClassQRCodeInfo implements Parcelable {

    private String clazzId;
    private String courseName;
    private String courseTeacher;
    private String courseLogo;
    private String url;

    public AttClassQRCodeInfo() {
    }

    protected AttClassQRCodeInfo(Parcel in) {
        // Reads must follow writeToParcel's order of clazzId, courseName, courseTeacher,
        // courseLogo and url. All five are strings, so a mismatch raises no error and silently
        // moves values between fields.
        clazzId = in.readString();
        courseName = in.readString();
        courseTeacher = in.readString();
        courseLogo = in.readString();
        url = in.readString();
    }

    public String getClazzId() {
        return clazzId;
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

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clazzId);
        dest.writeString(courseName);
        dest.writeString(courseTeacher);
        dest.writeString(courseLogo);
        dest.writeString(url);
    }

    public static final Creator<AttClassQRCodeInfo> CREATOR = new Creator<AttClassQRCodeInfo>() {
        @Override
        public AttClassQRCodeInfo createFromParcel(Parcel in) {
            return new AttClassQRCodeInfo(in);
        }

        @Override
        public AttClassQRCodeInfo[] newArray(int size) {
            return new AttClassQRCodeInfo[size];
        }
    };
}

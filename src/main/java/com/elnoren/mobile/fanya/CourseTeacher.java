/*
 * A team member that can ride in an Intent or Bundle as a Parcelable; CourseManageItem holds one
 * for member and action rows. The parcel carries the four strings id, personId, userId and
 * personName, then role as an int.
 */
package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A member of a course's teaching team (role 1 teacher, else assistant).
 */
public class CourseTeacher implements Parcelable {

    private String id;
    private String personId;
    private String userId;
    private String personName;
    private int role;

    public CourseTeacher() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; if one side changes without the other, each
     * later field is read from the wrong slot.
     */
    protected CourseTeacher(Parcel in) {
        id = in.readString();
        personId = in.readString();
        userId = in.readString();
        personName = in.readString();
        role = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(personId);
        dest.writeString(userId);
        dest.writeString(personName);
        dest.writeInt(role);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The creator Parcelable needs; it rebuilds each instance through the protected parcel
     * constructor.
     */
    public static final Creator<CourseTeacher> CREATOR = new Creator<CourseTeacher>() {
        @Override
        public CourseTeacher createFromParcel(Parcel in) {
            return new CourseTeacher(in);
        }

        @Override
        public CourseTeacher[] newArray(int size) {
            return new CourseTeacher[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getPersonId() {
        return personId;
    }

    public String getUserId() {
        return userId;
    }

    public String getPersonName() {
        return personName;
    }

    /**
     * The only setter; the other fields are set only by deserialization or the parcel constructor.
     */
    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public int getRole() {
        return role;
    }
}

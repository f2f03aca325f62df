/*
 * A student group that screens pass to each other as a Parcelable. ClassManageChooseGroupActivity
 * receives one as "group", leaves that group out of its choices, and posts the chosen group's id
 * to move a student. The parcel carries groupId as a long, groupName, groupStudentCount and type.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group of students in a class. Id 0 is the "no group" pseudo-group; type 1 draws the entry as
 * a section header.
 */
public class ClassManageGroup implements Parcelable {

    /**
     * Groups are matched by this value, not by object identity: a group that came through a parcel
     * is a new object with the same id.
     */
    private long groupId;
    private String groupName;
    private int groupStudentCount;
    private int type;

    public ClassManageGroup() {
    }

    /**
     * Must read in the order writeToParcel writes (long, string, int, int); a mismatch shifts
     * every later field.
     */
    protected ClassManageGroup(Parcel in) {
        groupId = in.readLong();
        groupName = in.readString();
        groupStudentCount = in.readInt();
        type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(groupId);
        dest.writeString(groupName);
        dest.writeInt(groupStudentCount);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds groups for ClassManageInfo's typed list as well as for single "group" extras.
     */
    public static final Creator<ClassManageGroup> CREATOR = new Creator<ClassManageGroup>() {
        @Override
        public ClassManageGroup createFromParcel(Parcel in) {
            return new ClassManageGroup(in);
        }

        @Override
        public ClassManageGroup[] newArray(int size) {
            return new ClassManageGroup[size];
        }
    };

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getGroupStudentCount() {
        return groupStudentCount;
    }

    public void setGroupStudentCount(int groupStudentCount) {
        this.groupStudentCount = groupStudentCount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

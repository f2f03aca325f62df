/*
 * The class info record that ClassManageChooseGroupActivity gets from its loader result, and that
 * can also travel as a Parcelable. Scalar fields are set one by one and carried through the
 * parcel. Only addStudentBycouseSet and the group list can be read back in this class. The parcel
 * carries eleven scalars and strings in declared order, with the group list last.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The settings and groups of a class as the class manager reads them.
 */
public class ClassManageInfo implements Parcelable {

    private int studentCount;
    private int review;
    private int alertClazzDetail;
    private String clsInviteCodeImg;
    private int addStudentBycouseSet;
    private int enableInvitecode;
    private int isMoreStudet;
    private String clsInviteCode;
    private String clazzName;
    private int groupPower;
    private int isretire;
    /**
     * ClassManageChooseGroupActivity loops over this list with no null check, so info loaded for
     * that screen needs the list set.
     */
    private List<ClassManageGroup> group;

    public ClassManageInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; an added field must go in the same position
     * on both sides.
     */
    protected ClassManageInfo(Parcel in) {
        studentCount = in.readInt();
        review = in.readInt();
        alertClazzDetail = in.readInt();
        clsInviteCodeImg = in.readString();
        addStudentBycouseSet = in.readInt();
        enableInvitecode = in.readInt();
        isMoreStudet = in.readInt();
        clsInviteCode = in.readString();
        clazzName = in.readString();
        groupPower = in.readInt();
        isretire = in.readInt();
        // Rebuilds each entry with ClassManageGroup.CREATOR; a null list written by writeTypedList
        // reads back as null, not empty.
        group = in.createTypedArrayList(ClassManageGroup.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(studentCount);
        dest.writeInt(review);
        dest.writeInt(alertClazzDetail);
        dest.writeString(clsInviteCodeImg);
        dest.writeInt(addStudentBycouseSet);
        dest.writeInt(enableInvitecode);
        dest.writeInt(isMoreStudet);
        dest.writeString(clsInviteCode);
        dest.writeString(clazzName);
        dest.writeInt(groupPower);
        dest.writeInt(isretire);
        // Written last to match the read at the end of the parcel constructor.
        dest.writeTypedList(group);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ClassManageInfo> CREATOR = new Creator<ClassManageInfo>() {
        @Override
        public ClassManageInfo createFromParcel(Parcel in) {
            return new ClassManageInfo(in);
        }

        @Override
        public ClassManageInfo[] newArray(int size) {
            return new ClassManageInfo[size];
        }
    };

    public void setStudentCount(int studentCount) {
        this.studentCount = studentCount;
    }

    public void setReview(int review) {
        this.review = review;
    }

    public void setAlertClazzDetail(int alertClazzDetail) {
        this.alertClazzDetail = alertClazzDetail;
    }

    public void setClsInviteCodeImg(String clsInviteCodeImg) {
        this.clsInviteCodeImg = clsInviteCodeImg;
    }

    public void setAddStudentBycouseSet(int addStudentBycouseSet) {
        this.addStudentBycouseSet = addStudentBycouseSet;
    }

    public void setEnableInvitecode(int enableInvitecode) {
        this.enableInvitecode = enableInvitecode;
    }

    public void setIsMoreStudet(int isMoreStudet) {
        this.isMoreStudet = isMoreStudet;
    }

    public void setClsInviteCode(String clsInviteCode) {
        this.clsInviteCode = clsInviteCode;
    }

    public void setClazzName(String clazzName) {
        this.clazzName = clazzName;
    }

    public void setGroupPower(int groupPower) {
        this.groupPower = groupPower;
    }

    public void setIsretire(int isretire) {
        this.isretire = isretire;
    }

    public int getAddStudentBycouseSet() {
        return addStudentBycouseSet;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it change this info.
     */
    public List<ClassManageGroup> getGroup() {
        return group;
    }

    /**
     * Stores the caller's list as is, without a copy.
     */
    public void setGroup(List<ClassManageGroup> group) {
        this.group = group;
    }
}

/*
 * Makes one notice receiver Parcelable so receiver lists can travel inside a NoticeInfo. It writes
 * one int followed by eight strings, and the Parcel constructor reads them back in the same order.
 * The fields can only be read from outside; they are assigned by the Parcel constructor or left at
 * their defaults.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One receiver (to or cc) of a notice. type tells what it is (1 person, others a group: department,
 * class, circle...), with the id field of that kind set.
 */
public class NoticePersonnelInfo implements Parcelable {

    private int type;
    private String puid;
    private String name;
    private String email;
    private String phone;
    private String fid;
    private String deptId;
    private String clazzId;
    /**
     * Per the class comment, which id field holds a value depends on type. The others may be null,
     * and null strings survive a Parcel round trip as null.
     */
    private String circleId;

    public NoticePersonnelInfo() {
    }

    /**
     * All fields after type are strings, so swapping two reads here would not fail. It would
     * quietly exchange the two values, for example a receiver's email and phone.
     */
    protected NoticePersonnelInfo(Parcel in) {
        type = in.readInt();
        puid = in.readString();
        name = in.readString();
        email = in.readString();
        phone = in.readString();
        fid = in.readString();
        deptId = in.readString();
        clazzId = in.readString();
        circleId = in.readString();
    }

    public int getType() {
        return type;
    }

    public String getPuid() {
        return puid;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getFid() {
        return fid;
    }

    public String getDeptId() {
        return deptId;
    }

    public String getClazzId() {
        return clazzId;
    }

    public String getCircleId() {
        return circleId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must stay identical to the reads in the Parcel constructor.
        dest.writeInt(type);
        dest.writeString(puid);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(fid);
        dest.writeString(deptId);
        dest.writeString(clazzId);
        dest.writeString(circleId);
    }

    /**
     * NoticeInfo passes this CREATOR to createTypedArrayList for both its receiverArray and tocc
     * lists.
     */
    public static final Creator<NoticePersonnelInfo> CREATOR = new Creator<NoticePersonnelInfo>() {
        @Override
        public NoticePersonnelInfo createFromParcel(Parcel in) {
            return new NoticePersonnelInfo(in);
        }

        @Override
        public NoticePersonnelInfo[] newArray(int size) {
            return new NoticePersonnelInfo[size];
        }
    };
}

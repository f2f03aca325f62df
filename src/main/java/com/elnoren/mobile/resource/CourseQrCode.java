package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A course or class QR code from the server: the address of the code image and the invite code
 * it stands for.
 */
public class CourseQrCode implements Parcelable {

    private String cls2dbcurl;
    private String invitecode;

    public CourseQrCode() {
    }

    protected CourseQrCode(Parcel in) {
        // Must read in the order writeToParcel writes; either string may be null.
        cls2dbcurl = in.readString();
        invitecode = in.readString();
    }

    public String getCls2dbcurl() {
        return cls2dbcurl;
    }

    public String getInvitecode() {
        return invitecode;
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cls2dbcurl);
        dest.writeString(invitecode);
    }

    public static final Creator<CourseQrCode> CREATOR = new Creator<CourseQrCode>() {
        @Override
        public CourseQrCode createFromParcel(Parcel in) {
            return new CourseQrCode(in);
        }

        @Override
        public CourseQrCode[] newArray(int size) {
            return new CourseQrCode[size];
        }
    };
}

/*
 * Carries a course test between components as a Parcelable. The fields have getters only, so they
 * are set only by reading a Parcel, and a test built with the no-argument constructor has all
 * three null.
 */
package com.elnoren.mobile.chat.widget;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A course test (ceyan) sent as an attachment: its work id, title and logo.
 */
public class AttCourseCeyan implements Parcelable {

    private String workid;
    private String title;
    private String logo;

    public AttCourseCeyan() {
    }

    /**
     * Reads workid, title and logo in the order writeToParcel writes them, so the two must change
     * together.
     */
    protected AttCourseCeyan(Parcel in) {
        workid = in.readString();
        title = in.readString();
        logo = in.readString();
    }

    public String getWorkid() {
        return workid;
    }

    public String getTitle() {
        return title;
    }

    public String getLogo() {
        return logo;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(workid);
        dest.writeString(title);
        dest.writeString(logo);
    }

    public static final Creator<AttCourseCeyan> CREATOR = new Creator<AttCourseCeyan>() {
        @Override
        public AttCourseCeyan createFromParcel(Parcel in) {
            return new AttCourseCeyan(in);
        }

        @Override
        public AttCourseCeyan[] newArray(int size) {
            return new AttCourseCeyan[size];
        }
    };
}

/*
 * Carries a meeting's id and title through a Parcel. writeToParcel writes the id then the title,
 * the Parcel constructor reads them back in that same order, and CREATOR lets Android rebuild the
 * object.
 */
package com.elnoren.mobile.meeting;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A meeting sent as an attachment.
 */
public class AttMeeting implements Parcelable {

    private String meetingID;
    private String title;

    /**
     * Leaves both fields null; writeString accepts null, so such an object still parcels.
     */
    public AttMeeting() {
    }

    public AttMeeting(String meetingID, String title) {
        this.meetingID = meetingID;
        this.title = title;
    }

    /**
     * Reads must follow the order of writeToParcel, or the id and title swap.
     */
    protected AttMeeting(Parcel in) {
        meetingID = in.readString();
        title = in.readString();
    }

    public String getMeetingID() {
        return meetingID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(meetingID);
        dest.writeString(title);
    }

    public static final Creator<AttMeeting> CREATOR = new Creator<AttMeeting>() {
        @Override
        public AttMeeting createFromParcel(Parcel in) {
            return new AttMeeting(in);
        }

        @Override
        public AttMeeting[] newArray(int size) {
            return new AttMeeting[size];
        }
    };
}

/*
 * Two owner id strings carried across a Parcel. writeToParcel and the Parcel constructor both use
 * the order pUid, then uid; changing one side alone would swap the two ids on arrival.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A study room (book room) sent as an attachment: its owner ids.
 */
public class AttStudyRoom implements Parcelable {

    private String pUid;
    private String uid;

    public AttStudyRoom() {
    }

    protected AttStudyRoom(Parcel in) {
        pUid = in.readString();
        uid = in.readString();
    }

    public String getpUid() {
        return pUid;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pUid);
        dest.writeString(uid);
    }

    /**
     * Android uses createFromParcel to rebuild the object and newArray to make typed arrays of it.
     */
    public static final Creator<AttStudyRoom> CREATOR = new Creator<AttStudyRoom>() {
        @Override
        public AttStudyRoom createFromParcel(Parcel in) {
            return new AttStudyRoom(in);
        }

        @Override
        public AttStudyRoom[] newArray(int size) {
            return new AttStudyRoom[size];
        }
    };
}

/*
 * Parcels a map location attachment as its id alone; writeToParcel and the Parcel constructor both
 * handle just that one string.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A map location sent as an attachment.
 */
public class AttMapLocation implements Parcelable {

    private String id;

    public AttMapLocation() {
    }

    protected AttMapLocation(Parcel in) {
        id = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }

    /**
     * Android rebuilds AttMapLocation objects, and arrays of them, through this public static
     * creator.
     */
    public static final Creator<AttMapLocation> CREATOR = new Creator<AttMapLocation>() {
        @Override
        public AttMapLocation createFromParcel(Parcel in) {
            return new AttMapLocation(in);
        }

        @Override
        public AttMapLocation[] newArray(int size) {
            return new AttMapLocation[size];
        }
    };
}

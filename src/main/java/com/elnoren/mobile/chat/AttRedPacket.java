/*
 * Parcels a red packet reference as a single string, the id, which writeToParcel writes and the
 * Parcel constructor reads back.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A red packet attachment; only its id is sent along.
 */
public class AttRedPacket implements Parcelable {

    private String id;

    public AttRedPacket() {
    }

    protected AttRedPacket(Parcel in) {
        id = in.readString();
    }

    public String getId() {
        return id;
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
     * Android finds this creator by its name to rebuild an AttRedPacket from a Parcel or to make
     * an array of them.
     */
    public static final Creator<AttRedPacket> CREATOR = new Creator<AttRedPacket>() {
        @Override
        public AttRedPacket createFromParcel(Parcel in) {
            return new AttRedPacket(in);
        }

        @Override
        public AttRedPacket[] newArray(int size) {
            return new AttRedPacket[size];
        }
    };
}

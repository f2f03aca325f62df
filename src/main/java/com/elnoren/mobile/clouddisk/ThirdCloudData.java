/*
 * Carries the size of one stored file across a Parcel. The private constructor and writeToParcel
 * must read and write the fields in the same order, and CREATOR rebuilds the object through that
 * constructor.
 */
package com.elnoren.mobile.clouddisk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One file stored by the small-file upload endpoint, mapped from its JSON reply.
 */
public class ThirdCloudData implements Parcelable {
    private long size;

    public ThirdCloudData() {
    }

    /**
     * Reads back the single long that writeToParcel writes.
     */
    protected ThirdCloudData(Parcel in) {
        size = in.readLong();
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(size);
    }

    /**
     * Android looks up this static field by name to unparcel the class.
     */
    public static final Creator<ThirdCloudData> CREATOR = new Creator<ThirdCloudData>() {
        @Override
        public ThirdCloudData createFromParcel(Parcel in) {
            return new ThirdCloudData(in);
        }

        @Override
        public ThirdCloudData[] newArray(int size) {
            return new ThirdCloudData[size];
        }
    };
}

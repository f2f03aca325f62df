/*
 * Holds the URL of a link attachment and carries it through a Parcel. Within this class url has no
 * setter and is filled only by the Parcel constructor, so an object made with new AttLinker()
 * keeps a null url.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A link sent as an attachment.
 */
public class AttLinker implements Parcelable {

    private String url;

    public AttLinker() {
    }

    protected AttLinker(Parcel in) {
        url = in.readString();
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    /**
     * Lets the Parcelable mechanism rebuild AttLinker objects and arrays from a Parcel.
     */
    public static final Creator<AttLinker> CREATOR = new Creator<AttLinker>() {
        @Override
        public AttLinker createFromParcel(Parcel in) {
            return new AttLinker(in);
        }

        @Override
        public AttLinker[] newArray(int size) {
            return new AttLinker[size];
        }
    };
}

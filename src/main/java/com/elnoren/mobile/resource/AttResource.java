/*
 * Wraps a JSON string in a Parcelable so it can travel in intents and bundles. Its content can
 * also be set after construction.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A resource sent as an attachment; content holds its JSON.
 */
public class AttResource implements Parcelable {

    private String content;

    public AttResource() {
    }

    /**
     * Called by CREATOR; reads back the single string that writeToParcel writes.
     */
    protected AttResource(Parcel in) {
        content = in.readString();
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
    }

    public static final Creator<AttResource> CREATOR = new Creator<AttResource>() {
        @Override
        public AttResource createFromParcel(Parcel in) {
            return new AttResource(in);
        }

        @Override
        public AttResource[] newArray(int size) {
            return new AttResource[size];
        }
    };
}

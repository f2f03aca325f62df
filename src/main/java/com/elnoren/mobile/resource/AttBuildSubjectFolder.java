/*
 * Carries one JSON string across a Parcel. With a single field, there is no field order to keep in
 * step between writeToParcel and the Parcel constructor. CREATOR is what Android calls to rebuild
 * the object.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A special resource folder sent as an attachment; content holds its JSON.
 */
public class AttBuildSubjectFolder implements Parcelable {

    private String content;

    public AttBuildSubjectFolder() {
    }

    protected AttBuildSubjectFolder(Parcel in) {
        content = in.readString();
    }

    public String getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
    }

    /**
     * Android finds this by name when unparcelling, so it must stay public, static and named
     * CREATOR.
     */
    public static final Creator<AttBuildSubjectFolder> CREATOR = new Creator<AttBuildSubjectFolder>() {
        @Override
        public AttBuildSubjectFolder createFromParcel(Parcel in) {
            return new AttBuildSubjectFolder(in);
        }

        @Override
        public AttBuildSubjectFolder[] newArray(int size) {
            return new AttBuildSubjectFolder[size];
        }
    };
}

package com.elnoren.mobile.settings;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The app itself shared as an attachment (a download card); it carries no fields the app reads.
 */
public class AppDownLoadObj implements Parcelable {

    public AppDownLoadObj() {
    }

    /**
     * Reads nothing because writeToParcel writes nothing; a field added later must be written and
     * read in the same order.
     */
    protected AppDownLoadObj(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written, so the parcel carries only the type.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<AppDownLoadObj> CREATOR = new Creator<AppDownLoadObj>() {
        @Override
        public AppDownLoadObj createFromParcel(Parcel in) {
            return new AppDownLoadObj(in);
        }

        @Override
        public AppDownLoadObj[] newArray(int size) {
            return new AppDownLoadObj[size];
        }
    };
}

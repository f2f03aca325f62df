/*
 * Carries a feed subject page as a Parcelable of two strings, resTitle then resUrl, written and
 * read in that order. The class exposes getters only.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A subject page linked from the feed: its title and the URL opened in the web viewer.
 */
public class DynamicSubject implements Parcelable {
    private String resTitle;
    private String resUrl;

    public DynamicSubject() {
    }

    /**
     * Reads the title before the URL to match writeToParcel. Swapping the two lines would silently
     * put the title where the URL is expected.
     */
    protected DynamicSubject(Parcel in) {
        resTitle = in.readString();
        resUrl = in.readString();
    }

    public String getResTitle() {
        return resTitle;
    }

    public String getResUrl() {
        return resUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resTitle);
        dest.writeString(resUrl);
    }

    public static final Creator<DynamicSubject> CREATOR = new Creator<DynamicSubject>() {
        @Override
        public DynamicSubject createFromParcel(Parcel in) {
            return new DynamicSubject(in);
        }

        @Override
        public DynamicSubject[] newArray(int size) {
            return new DynamicSubject[size];
        }
    };
}

/*
 * Holds one micro-course entry and carries its four strings through a Parcel. This class only
 * offers getters, so the parcel constructor is the one place here that sets the fields.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One micro-course of the list: title, cover image and the page url that plays it.
 */
public class MicroCourse implements Parcelable {

    private String uuid;
    private String title;
    private String cover;
    private String url;

    public MicroCourse() {
    }

    /**
     * Reads uuid, title, cover and url in the order writeToParcel writes them.
     */
    protected MicroCourse(Parcel in) {
        uuid = in.readString();
        title = in.readString();
        cover = in.readString();
        url = in.readString();
    }

    public String getUuid() {
        return uuid;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(title);
        dest.writeString(cover);
        dest.writeString(url);
    }

    /**
     * Parcel and Intent extras use this to rebuild instances. newArray returns an array whose
     * slots are all null.
     */
    public static final Creator<MicroCourse> CREATOR = new Creator<MicroCourse>() {
        @Override
        public MicroCourse createFromParcel(Parcel in) {
            return new MicroCourse(in);
        }

        @Override
        public MicroCourse[] newArray(int size) {
            return new MicroCourse[size];
        }
    };
}

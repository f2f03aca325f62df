/*
 * Holds four strings of a course attachment and carries them across a Parcel. writeToParcel and
 * the Parcel constructor must use the same order: id, name, imageurl, uname. Android rebuilds the
 * object through CREATOR.
 */
package com.elnoren.mobile.opencourse;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An open course lesson sent as an attachment: id, name, image and creator name.
 */
public class Att_CourseInfo implements Parcelable {

    private String id;
    private String name;
    private String imageurl;
    private String uname;

    public Att_CourseInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering either side
     * would shift each value into the wrong field.
     */
    protected Att_CourseInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        imageurl = in.readString();
        uname = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getUname() {
        return uname;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(imageurl);
        dest.writeString(uname);
    }

    /**
     * Android finds this field by its name when unparcelling, so it must stay public, static and
     * named CREATOR.
     */
    public static final Creator<Att_CourseInfo> CREATOR = new Creator<Att_CourseInfo>() {
        @Override
        public Att_CourseInfo createFromParcel(Parcel in) {
            return new Att_CourseInfo(in);
        }

        @Override
        public Att_CourseInfo[] newArray(int size) {
            return new Att_CourseInfo[size];
        }
    };
}

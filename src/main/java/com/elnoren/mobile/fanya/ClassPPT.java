/*
 * Holds one slide-show item and passes it between components as a Parcelable. The parcel
 * constructor reads the four fields in the same order writeToParcel writes them: aid, title,
 * extraInfo, sort. A field added to one must go into the other at the same position.
 */
package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One slide-show (PPT) activity of a class, in the order (sort) the teacher gave the list.
 */
public class ClassPPT implements Parcelable {

    private int aid;
    private String title;
    private String extraInfo;
    private int sort;

    /**
     * Builds an item without a parcel, leaving the numbers at 0 and the strings null.
     */
    public ClassPPT() {
    }

    protected ClassPPT(Parcel in) {
        aid = in.readInt();
        title = in.readString();
        extraInfo = in.readString();
        sort = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(aid);
        dest.writeString(title);
        dest.writeString(extraInfo);
        dest.writeInt(sort);
    }

    @Override
    public int describeContents() {
        // 0: the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this field by name to rebuild objects from a parcel.
     */
    public static final Creator<ClassPPT> CREATOR = new Creator<ClassPPT>() {
        @Override
        public ClassPPT createFromParcel(Parcel in) {
            return new ClassPPT(in);
        }

        @Override
        public ClassPPT[] newArray(int size) {
            return new ClassPPT[size];
        }
    };

    public int getAid() {
        return aid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public int getSort() {
        return sort;
    }
}

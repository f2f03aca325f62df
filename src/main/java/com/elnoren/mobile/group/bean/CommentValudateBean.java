package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The friend-request message a profile screen was opened for ("validMsg"); the profile hands it
 * back unchanged as "changeMsg" when the relation changed.
 */
public class CommentValudateBean implements Parcelable {

    public CommentValudateBean() {
    }

    /**
     * With no fields, nothing is read or written, so an unparcelled instance carries no data. A
     * field added later needs a read here and a write below, in the same order.
     */
    protected CommentValudateBean(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CommentValudateBean> CREATOR = new Creator<CommentValudateBean>() {
        @Override
        public CommentValudateBean createFromParcel(Parcel in) {
            return new CommentValudateBean(in);
        }

        @Override
        public CommentValudateBean[] newArray(int size) {
            return new CommentValudateBean[size];
        }
    };
}

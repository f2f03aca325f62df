/*
 * Holds a name and a mark string and moves them between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, name first
 * and then mark.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *  文件描述：日志项，包含名称和标记
 */
public class CommonLog implements Parcelable {
    private String name;
    private String mark;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        //  序列化数据
        dest.writeString(name);
        // The read order in the Parcel constructor must match this write order.
        dest.writeString(mark);
    }

    protected CommonLog(Parcel in) {
        //  反序列化数据
        name = in.readString();
        mark = in.readString();
    }

    /**
     * Used by Parcel to rebuild single entries and arrays, including the typed list inside
     * CommonLogList.
     */
    public static final Creator<CommonLog> CREATOR = new Creator<CommonLog>() {
        @Override
        public CommonLog createFromParcel(Parcel in) {
            return new CommonLog(in);
        }

        @Override
        public CommonLog[] newArray(int size) {
            return new CommonLog[size];
        }
    };
}

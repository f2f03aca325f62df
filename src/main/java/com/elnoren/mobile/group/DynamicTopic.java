/*
 * Carries a recommended topic as a Parcelable: its int id, the int id of its circle and the
 * circle's name, in that order on both write and read. The class exposes getters only.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A recommended topic: its id and the circle it belongs to.
 */
public class DynamicTopic implements Parcelable {
    private int id;
    private int circleId;
    private String circleName;

    public DynamicTopic() {
    }

    /**
     * Both ids are ints, so reading them in the wrong order would swap the topic id and the circle
     * id without any error.
     */
    protected DynamicTopic(Parcel in) {
        id = in.readInt();
        circleId = in.readInt();
        circleName = in.readString();
    }

    public int getId() {
        return id;
    }

    public int getCircleId() {
        return circleId;
    }

    public String getCircleName() {
        return circleName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(circleId);
        dest.writeString(circleName);
    }

    public static final Creator<DynamicTopic> CREATOR = new Creator<DynamicTopic>() {
        @Override
        public DynamicTopic createFromParcel(Parcel in) {
            return new DynamicTopic(in);
        }

        @Override
        public DynamicTopic[] newArray(int size) {
            return new DynamicTopic[size];
        }
    };
}

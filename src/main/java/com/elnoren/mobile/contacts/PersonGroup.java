/*
 * Holds a locally kept person group, an int id and a name, and passes it as a Parcelable. The id
 * travels as an int, so it must be read with readInt.
 */
package com.elnoren.mobile.contacts;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group of people the user made ("好友分组"), kept in the local contacts store.
 */
public class PersonGroup implements Parcelable {

    private int id;
    private String name;

    public PersonGroup() {
    }

    public PersonGroup(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The int id comes first and the name second, the same order writeToParcel uses.
     */
    protected PersonGroup(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PersonGroup> CREATOR = new Creator<PersonGroup>() {
        @Override
        public PersonGroup createFromParcel(Parcel in) {
            return new PersonGroup(in);
        }

        @Override
        public PersonGroup[] newArray(int size) {
            return new PersonGroup[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
